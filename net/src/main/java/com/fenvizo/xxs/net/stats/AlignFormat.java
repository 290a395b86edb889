/*
 * Renders a MessageSnapshot as plain-text tables with aligned columns: a TPS and latency table,
 * optional TX and RX pack-length tables, and optional top-N rankings, framed by start and end time
 * lines. formatString sorts the per-code stats by code, then buildRowsArgsAndCalcMaxLen turns each
 * code's values into argument lists while recording, in WrapInt holders, the widest value seen per
 * column. buildHeader turns those widths into centred HeaderFields. Each section then builds a
 * String.format pattern whose %Ns widths come from the same HeaderFields, so header cells and
 * values line up. Row argument order must match header order exactly, because values are matched
 * to columns by position only.
 */
package com.fenvizo.xxs.net.stats;

import com.fenvizo.xxs.core.util.DateTimeUtil;
import com.fenvizo.xxs.core.util.NumberUtil;
import com.fenvizo.xxs.core.util.SizeUtil;
import com.fenvizo.xxs.util.ArrayUtil;
import com.fenvizo.xxs.util.GuavaCollectors;
import com.fenvizo.xxs.util.WrapInt;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.text.NumberFormat;
import java.time.Duration;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements CodeStatFormat through formatString. An instance holds only configuration; all
 * per-call state lives in local RowValuesAndMaxLen and Header objects.
 */
public class AlignFormat implements CodeStatFormat {
	private static final Logger log = LoggerFactory.getLogger(AlignFormat.class);

	/**
	 * Upper bound on the combined width of the code and name columns; names are truncated so that
	 * both fit, see formatString.
	 */
	public static final int CODE_LEN = 23;
	
	/**
	 * The TX and RX flags gate both the tables and whether one-way stats are measured at all;
	 * showTop together with topNumber > 0 enables the ranking tables.
	 */
	private final boolean showTX;
	private final boolean showRX;
	private final boolean showTop;
	/**
	 * Number of rows kept in every top table; zero or less suppresses the whole top section.
	 */
	private final int topNumber;

	/**
	 * Formats every double value (rates, latency stats) and the human-readable byte size. Column
	 * widths are measured on its output, so its grouping and fraction digits change the widths
	 * directly.
	 */
	private final NumberFormat nf;
	/**
	 * Only logged; the number formatting follows nf's own locale.
	 */
	private final Locale locale;
	
	/**
	 * Unit labels used only in the header comment row text; the values themselves are not
	 * converted.
	 */
	private final String durationUnit;
	private final String rateUnit;

	/**
	 * Appended after every numeric column and every header cell; its length also counts toward the
	 * comment-row spans computed in head(Header, TimerLen).
	 */
	private final String fieldSpliter;
	
	/**
	 * Column counts: code and name, the 15 TPS columns, and 14 columns each for TX and RX,
	 * matching what the head methods build.
	 */
	private final int codeHeadLen = 2;
	private final int rxtxHeadLen = 15;
	private final int txHeadLen = 14;
	private final int rxHeadLen = 14;

	/**
	 * Header labels; MEAN_RATE, PACKS, TOTAL_LENGTH and TOTAL_LENGTH_HUMEN_READABLE also serve as
	 * map keys to fetch HeaderFields for the top tables.
	 */
	private static final String CODE = "code";
	private static final String NAME = "name";
	private static final String MEAN_RATE = "mean_rate";
	private static final String PACKS = "pcks";
	private static final String TOTAL_LENGTH_HUMEN_READABLE = "lh";
	private static final String TOTAL_LENGTH = "b";
	
	/**
	 * Uses "ms" and "s" as unit labels and "|" as separator.
	 */
	public AlignFormat(boolean showTX, boolean showRX, boolean showTop, int topNumber, NumberFormat nf, Locale locale) {
		this(showTX, showRX, showTop, topNumber, nf, locale, "ms", "s", "|");
	}
	
	public AlignFormat(
			boolean showTX, 
			boolean showRX, 
			boolean showTop, 
			int topNumber, 
			NumberFormat nf, 
			Locale locale, 
			String durationUnit, 
			String rateUnit, 
			String fieldSpliter) {
		super();
		this.showTX = showTX;
		this.showRX = showRX;
		this.showTop = showTop;
		this.topNumber = topNumber;
		this.nf = nf;
		this.locale = locale;
		this.durationUnit = durationUnit;
		this.rateUnit = rateUnit;
		this.fieldSpliter = fieldSpliter;
	}
	
	/**
	 * Enables the TX, RX and top tables with 10 rows per top table, formatting doubles in the
	 * default locale with at most two fraction digits.
	 */
	public static AlignFormat newDefaultFormat() {
		final Locale locale = Locale.getDefault();
		final NumberFormat nf = NumberFormat.getNumberInstance(locale);
		nf.setMaximumFractionDigits(2);
		return new AlignFormat(true, true, true, 10, nf, locale);
	}

	/**
	 * Rows must be built before the header, because header widths come from the widest values. The
	 * sections are written in order: TPS, TX, RX, then the tops. The top tables re-sort the row
	 * lists in place, after the full tables are already written.
	 */
	@Override
	public String formatString(MessageSnapshot mss) {
		List<MessageSnapshot.CodeStatSnapshot> cses = mss.getCodeStatSnapshots();
		// Sorts the snapshot's own list in place by ascending code, which fixes the row order of
		// the full tables.
		cses.sort(Comparator.comparingInt(o -> o.code));
		
		// Example: maxCodeLen 4 and a longest name of 30 give min(23, 34) - 4 = 19 name
		// characters; with a longest name of 10 the cap is not reached and names keep 10.
		final int maxCodeLen = NumberUtil.strSize(mss.getMaxCode());
        final int maxCodeNameLen = Math.min(CODE_LEN, maxCodeLen + mss.getMaxCodeNameLen()) - maxCodeLen;
		
		log.debug("showTX {} showRX {} showTop {} topNum {} locale {} maxCodeLen {} maxCodeNameLen {}", this.showTX, this.showRX, this.showTop, this.topNumber, this.locale, maxCodeLen, maxCodeNameLen);

		final RowValuesAndMaxLen hr = buildRowsArgsAndCalcMaxLen(cses, maxCodeNameLen);
		
		final Header header = buildHeader(hr, maxCodeLen, maxCodeNameLen);
		
		StringBuilder sb = new StringBuilder();
		sb.append("Statistics:\n");
		// Reused as the closing section under Overview; it has no trailing newline, so the first
		// use appends one.
		StringBuilder headTime = formatTime(mss);
		sb.append(headTime).append("\n");
		
		sb.append("TPS statistics:\n");
		// Only the TPS table carries the comment row that labels its rate and latency column
		// groups.
		sb.append(formatStringHeadAndRow(header, header.rtHeaders.values(), header.rtHeaderComments, hr.rtRows, row -> row.rt.args));
		
		if(this.showTX) {
			sb.append("Transmitted (TX) packs length (bytes) statistics:\n");
			sb.append(formatStringHeadAndRow(header, header.txHeaders.values(), Collections.emptyList(), hr.txRows, row -> row.tx.args));
		}
		
		if(this.showRX) {
			sb.append("Received (RX) packs length (bytes) statistics:\n");
			sb.append(formatStringHeadAndRow(header, header.rxHeaders.values(), Collections.emptyList(), hr.rxRows, row -> row.rx.args));
		}
		
		if(this.showTop && this.topNumber > 0) {
			sb.append("TPS top(packs/s) ").append(this.topNumber).append(":\n");
			// Sorts descending by the raw mean rate, not by its formatted text. The full TPS table
			// is already in sb, so this reorder only affects the top list.
			hr.rtRows.sort((o1, o2) -> Double.compare(o2.rt.meanRate, o1.rt.meanRate));
			// The consumer adds only the mean_rate column after code and name; each row supplies
			// its preformatted mean-rate string as the single value.
			sb.append(formatStringTop(header, (headerSb, lineFormatSb) -> {
				HeaderField mrhf = header.rtHeaders.get(MEAN_RATE);
				appendHeader(headerSb, mrhf);
				lineFormat(lineFormatSb, mrhf);
			}, ArrayUtil.subList(hr.rtRows, this.topNumber), row -> Collections.singletonList(row.rt.meanRateArg)));
			
			if(this.showTX) {
				txOrRxTop(sb, header, "TX", header.txHeaders, hr.txRows, row -> row.tx);
			}
			if(this.showRX) {
				txOrRxTop(sb, header, "RX", header.rxHeaders, hr.rxRows, row -> row.rx);
			}
		}
		
		sb.append("Overview:\n");
		sb.append(headTime);
		
		return sb.toString();
	}

	/**
	 * Writes two rankings for one direction, by pack count and by total bytes, each cut to
	 * topNumber rows. Both sort the shared row list in place, so the second order replaces the
	 * first.
	 */
	private void txOrRxTop(StringBuilder sb, Header header, String topName, Map<String, HeaderField> headers, List<Row> rows, Function<Row, PackLengthRowArgs> getArgs) {
		sb.append(topName).append(" top ").append(this.topNumber).append(" packs:\n");
		// Descending pack count.
		rows.sort((o1, o2) -> Long.compare(getArgs.apply(o2).packs, getArgs.apply(o1).packs));
		sb.append(formatStringTop(header, (headerSb, lineFormatSb) -> {
			HeaderField packsHeaderField = headers.get(PACKS);
			appendHeader(headerSb, packsHeaderField);
			lineFormat(lineFormatSb, packsHeaderField);
		}, ArrayUtil.subList(rows, this.topNumber), row -> Collections.singletonList(getArgs.apply(row).packs)));
		
		sb.append(topName).append(" top ").append(this.topNumber).append(" length:\n");
		// Descending raw total length; the human-readable column is shown beside it but never used
		// for ordering.
		rows.sort((o1, o2) -> Long.compare(getArgs.apply(o2).totalLength, getArgs.apply(o1).totalLength));
		sb.append(formatStringTop(header, (headerSb, lineFormatSb) -> {
			HeaderField tlhf = headers.get(TOTAL_LENGTH);
			appendHeader(headerSb, tlhf);
			lineFormat(lineFormatSb, tlhf);
			
			HeaderField tlhhf = headers.get(TOTAL_LENGTH_HUMEN_READABLE);
			appendHeader(headerSb, tlhhf);
			lineFormat(lineFormatSb, tlhhf);
		}, ArrayUtil.subList(rows, this.topNumber), row -> Lists.newArrayList(getArgs.apply(row).totalLength, getArgs.apply(row).totalLengthHumanReadable)));
	}

	/**
	 * Same layout as formatStringHeadAndRow, but without a comment row. Code and name come first,
	 * then whatever the consumer appends to header and pattern. These must match the values
	 * getRowArgs returns, one for one.
	 */
	private StringBuilder formatStringTop(Header header, BiConsumer<StringBuilder, StringBuilder> headerAndLineFormat, Collection<Row> rows, Function<Row, List<Object>> getRowArgs) {
		StringBuilder sb = new StringBuilder();

		StringBuilder headSb = new StringBuilder();
		StringBuilder lineFormatSb = new StringBuilder();
		appendCodeAndNameHeader(header, headSb);
		lineFormatCodeAndName(lineFormatSb, header);
		headerAndLineFormat.accept(headSb, lineFormatSb);
		
		sb.append(headSb).append("\n");

		String lineFormat = lineFormatSb.toString();
		formatArgs(sb, lineFormat, rows, getRowArgs);
		return sb;
	}

	/**
	 * Prepends code and name to each row's values to fill the pattern. The pattern's %s count must
	 * equal args + 2, since String.format throws when arguments run short.
	 */
	private void formatArgs(StringBuilder sb, String lineFormat, Collection<Row> rows, Function<Row, List<Object>> getRowArgs) {
		for (Row row : rows) {
			List<Object> args = getRowArgs.apply(row);
			
			final Object[] arr = new Object[2 + args.size()];
			arr[0] = row.code;
			arr[1] = row.name;
			Object[] argarr = args.toArray();
			System.arraycopy(argarr, 0, arr, 2, argarr.length);

			if(log.isTraceEnabled())
				log.trace("format row args. code {} {} args length {} args {}", row.code, row.name, arr.length, arr);
			
			sb.append(String.format(lineFormat, arr)).append("\n");
		}
	}

	private StringBuilder formatStringHeadAndRow(Header header, Collection<HeaderField> headers, Collection<HeaderField> headerComments, Collection<Row> rows, Function<Row, List<Object>> getRowArgs) {
		StringBuilder sb = new StringBuilder();

		StringBuilder head = new StringBuilder();
		appendCodeAndNameHeader(header, head);

		StringBuilder headerComment = new StringBuilder();
		if(!headerComments.isEmpty()) {
			// At this point head holds only the code and name cells, so the comment row starts
			// with blanks of exactly that width, then a bar, before the group labels.
			headerComment.append(space(head.length())).append("|");
			for (HeaderField hf : headerComments) {
				appendHeader(headerComment, hf);
			}
		}

		StringBuilder lineFormatSb = new StringBuilder();
		lineFormatCodeAndName(lineFormatSb, header);

		// Header cells and pattern fields are appended in one loop, so their widths and order stay
		// equal. The collection's iteration order sets the column order and must match the order
		// in which values were added to the row args.
		for (HeaderField hf : headers) {
			appendHeader(head, hf);
			lineFormat(lineFormatSb, hf);
		}
		
		String lineFormat = lineFormatSb.toString();

		if(log.isDebugEnabled()) {
			if(!headerComments.isEmpty())
				log.debug("header comment [{}]", headerComment.toString());
			log.debug("header [{}]", head.toString());
			log.debug("lineformat [{}]", lineFormat);
		}
		
		if(!headerComments.isEmpty())
			sb.append(headerComment).append("\n");
		sb.append(head).append("\n");
		
		formatArgs(sb, lineFormat, rows, getRowArgs);
		return sb;
	}

	/**
	 * Right-aligns a value in the column's full width, e.g. realLength 7 gives "%7s|" with the
	 * default separator.
	 */
	private void lineFormat(StringBuilder lineFormatSb, HeaderField hf) {
		lineFormatSb
		.append("%").append(hf.realLength).append("s")
		.append(this.fieldSpliter);
	}

	private void appendCodeAndNameHeader(final Header header, StringBuilder head) {
		this.appendHeader(head, header.codeHeader);
		this.appendHeader(head, header.nameHeader);
	}

	/**
	 * Code and name are left-aligned, and their cells end with a literal bar rather than
	 * fieldSpliter.
	 */
	private void lineFormatCodeAndName(StringBuilder lineFormatSb, final Header header) {
		lineFormatSb
		.append("%-").append(header.codeHeader.realLength).append("s|")
		.append("%-").append(header.nameHeader.realLength).append("s|");
	}

	/**
	 * Two lines: raw epoch milliseconds with their difference, then ISO offset date-times and an
	 * ISO-8601 duration, e.g. 90500 ms prints as PT1M30.5S.
	 */
	private StringBuilder formatTime(MessageSnapshot mss) {
		StringBuilder sb = new StringBuilder();
		final long startTime = mss.getStartTime();
		final long endTime = mss.getEndTime();
		final long duration = endTime - startTime;
		
		sb.append("time start(ms): ").append(startTime).append(" curr(ms): ").append(endTime).append(" duration(ms): ").append(duration).append("\n");
		sb.append("time start: ")
  		.append(DateTimeUtil.formatOffsetDateTime(startTime, DateTimeFormatter.ISO_OFFSET_DATE_TIME))
  		.append(" curr: ")
  		.append(DateTimeUtil.formatOffsetDateTime(endTime, DateTimeFormatter.ISO_OFFSET_DATE_TIME))
  		.append(" duration: ")
  		.append(Duration.ofMillis(duration));
		return sb;
	}

	/**
	 * Code and name headers are centred over their computed widths. TPS headers are always built;
	 * the TX and RX maps stay empty unless enabled.
	 */
	private Header buildHeader(final RowValuesAndMaxLen hr, final int maxCodeLen, final int maxCodeNameLen) {
		final HeaderField codeHeader = new HeaderField(CODE, calcHeadPad(maxCodeLen, CODE));
		final HeaderField nameHeader = new HeaderField(NAME, calcHeadPad(maxCodeNameLen, NAME));
		final Header header = new Header(codeHeader, nameHeader);

		head(header, hr.rtFieldMaxLen);
		
		if(this.showTX) {
			header.txHeaders = head(hr.oneWayTx);
		}
		
		if(this.showRX) {
			header.rxHeaders = head(hr.oneWayRx);
		}
		return header;
	}

	private RowValuesAndMaxLen buildRowsArgsAndCalcMaxLen(List<MessageSnapshot.CodeStatSnapshot> cses, final int maxCodeNameLen) {
		final TimerLen rxtxFieldMaxLen = new TimerLen();
		final OneWayLen oneWayTx = new OneWayLen();
		final OneWayLen oneWayRx = new OneWayLen();
		
		final List<Row> rtRows = new ArrayList<>();
		final List<Row> txRows = new ArrayList<>();
		final List<Row> rxRows = new ArrayList<>();
		
		for (MessageSnapshot.CodeStatSnapshot cs : cses) {
			// A code appears in a section only if it has data there. TX and RX also need their
			// flag, so a disabled direction leaves its widths at zero and its list empty.
			final boolean showrxtx = cs.rxtx.count > 0;
			final boolean showtx   = this.showTX && cs.oneWayTx.packs > 0;
			final boolean showrx   = this.showRX && cs.oneWayRx.packs > 0;
			
			if(log.isTraceEnabled()) {
				log.trace("build row args and len. code {} {}. rtpcks {} txpcks {} rxpcks {}", cs.code, cs.name, 
						cs.rxtx.count, 
						cs.oneWayTx.packs, 
						cs.oneWayRx.packs);
			}

			// Codes with no data in any shown section get no row and widen no column.
			if(!showrxtx && !showtx && !showrx) continue;

			final String name = cs.name.length() > maxCodeNameLen ? cs.name.substring(0, maxCodeNameLen) : cs.name;

			// One Row object may sit in several lists; each section reads only its own args.
			final Row row = new Row(cs.code, name);
			if(showrxtx) {
				row.rt = addArgsAndUpdateLen(rxtxFieldMaxLen, cs.rxtx);
				rtRows.add(row);
			}
			if(showtx) {
				row.tx = addArgsAndUpdateLen(oneWayTx, cs.oneWayTx);
				txRows.add(row);
			}
			if(showrx) {
				row.rx = addArgsAndUpdateLen(oneWayRx, cs.oneWayRx);
				rxRows.add(row);
			}
		}
		
		return new RowValuesAndMaxLen(rxtxFieldMaxLen, oneWayTx, oneWayRx, rtRows, txRows, rxRows);
	}

	/**
	 * Pads the label equally on both sides, so the cell is realLength wide plus the separator,
	 * matching the field that lineFormat writes.
	 */
	private StringBuilder appendHeader(StringBuilder sb, HeaderField hf) {
		return sb
		.append(space(hf.padSpaceNum)).append(hf.name).append(space(hf.padSpaceNum))
		.append(this.fieldSpliter);
	}
	
	/**
	 * Writes start and current time as epoch milliseconds and via Date.toString, followed by a
	 * blank line.
	 */
	protected final void printOverviewTime(StringBuilder sb, long startTime, long curr, long time) {
        sb.append("time start(ms) : ").append(startTime)
            .append(" curr(ms) : ").append(curr)
            .append(" period(ms):").append(time).append("\n");
        sb.append("time start : ").append(new Date(startTime))
            .append(" curr : ").append(new Date(curr)).append("\n\n");
    }

	/**
	 * Builds the 15 TPS headers (count, four rates, ten latency stats) plus a two-cell comment row
	 * whose labels are centred over the rate group and the latency group.
	 */
	private void head(Header header, final TimerLen timerLen) {
		List<HeaderField> headers = new ArrayList<>();
		List<HeaderField> headerComments = new ArrayList<>();
		
		AlignFormat.head(headers, timerLen.packs, PACKS + "(p)");
		AlignFormat.head(headers, timerLen.meanRate, MEAN_RATE);
		AlignFormat.head(headers, timerLen.oneMinuteRate, "m1_rate");
		AlignFormat.head(headers, timerLen.fiveMinuteRate, "m5_rate");
		AlignFormat.head(headers, timerLen.fifteenMinuteRate, "m15_rate");
		
		// Width of the TPS group is each column's realLength plus the separator, e.g. five columns
		// of 9 with "|" give 50.
		WrapInt tpsHeaderLen = new WrapInt();
		for (HeaderField hf : headers) {
			tpsHeaderLen.add(hf.realLength + this.fieldSpliter.length());
		}
		head(headerComments, tpsHeaderLen, "tps(packs/" + this.rateUnit + ")");
		
		HistogramLen hlen = timerLen.histogramSnapshot;
		AlignFormat.head(headers, hlen.min, "min");
		AlignFormat.head(headers, hlen.max, "max");
		AlignFormat.head(headers, hlen.mean, "mean");
		AlignFormat.head(headers, hlen.stdDev, "stddev");
		AlignFormat.head(headers, hlen.median, "p50");
		AlignFormat.head(headers, hlen.p75, "p75");
		AlignFormat.head(headers, hlen.p95, "p95");
		AlignFormat.head(headers, hlen.p98, "p98");
		AlignFormat.head(headers, hlen.p99, "p99");
		AlignFormat.head(headers, hlen.p999, "p999");
		
		WrapInt latencyHeaderLen = new WrapInt();
		for (HeaderField hf : headers) {
			latencyHeaderLen.add(hf.realLength + this.fieldSpliter.length());
		}
		// The sum over all columns minus the TPS group leaves the latency group's width.
		latencyHeaderLen.add(-tpsHeaderLen.get());		
		head(headerComments, latencyHeaderLen, "packs latency("+ this.durationUnit +")");

		// Keyed by label, so labels must be unique; the TPS packs column is keyed "pcks(p)", not
		// PACKS.
		header.rtHeaders = headers.stream().
				collect(GuavaCollectors.toImmutableMap(hf -> hf.name, Function.identity()));
		
		header.rtHeaderComments = Collections.unmodifiableList(headerComments);
	}

	/**
	 * Builds 14 columns: packs, total bytes, readable total, histogram count as b1, then the ten
	 * histogram stats. This is the same order in which addArgsAndUpdateLen(OneWayLen, ...) adds
	 * values.
	 */
	private ImmutableMap<String, HeaderField> head(OneWayLen oneWayLen) {
		List<HeaderField> headers = new ArrayList<>();

		AlignFormat.head(headers, oneWayLen.packs, PACKS);
		AlignFormat.head(headers, oneWayLen.totalLength, TOTAL_LENGTH);
		AlignFormat.head(headers, oneWayLen.totalLengthHumanReadable, TOTAL_LENGTH_HUMEN_READABLE);
		AlignFormat.head(headers, oneWayLen.lengthFieldMaxLen.count,"b1");
		head(headers, oneWayLen.lengthFieldMaxLen);
		return headers.stream().collect(GuavaCollectors.toImmutableMap(hf -> hf.name, Function.identity()));
	}

	private void head(List<HeaderField> headers, HistogramLen hlen) {
		AlignFormat.head(headers, hlen.min,"min");
		AlignFormat.head(headers, hlen.max,"max");
		AlignFormat.head(headers, hlen.mean,"mean");
		AlignFormat.head(headers, hlen.stdDev,"stddev");
		AlignFormat.head(headers, hlen.median,"p50");
		AlignFormat.head(headers, hlen.p75,"p75");
		AlignFormat.head(headers, hlen.p95,"p95");
		AlignFormat.head(headers, hlen.p98,"p98");
		AlignFormat.head(headers, hlen.p99,"p99");
		AlignFormat.head(headers, hlen.p999,"p999");
	}
	
	/**
	 * Adds the count, then four rates, then ten histogram values, 15 in all, widening TimerLen as
	 * it goes. The histogram count is left out, matching the TPS header.
	 */
	private TpsRowArgs addArgsAndUpdateLen(TimerLen rtLen, MessageSnapshot.TimerSnapshot rtss) {
		final TpsRowArgs row = new TpsRowArgs();
		final List<Object> args = new ArrayList<>();

		addArgsAndUpdateLen(args, rtLen.packs, rtss.count);
		
		// The formatted mean rate is kept so that the top table shows exactly the same text.
		final String meanRateStr = addArgsAndUpdateLen(args, rtLen.meanRate, rtss.meanRate);
	    addArgsAndUpdateLen(args, rtLen.oneMinuteRate, rtss.oneMinuteRate);
	    addArgsAndUpdateLen(args, rtLen.fiveMinuteRate, rtss.fiveMinuteRate);
	    addArgsAndUpdateLen(args, rtLen.fifteenMinuteRate, rtss.fifteenMinuteRate);
	    
	    addArgsAndUpdateLen(args, rtLen.histogramSnapshot, rtss.histogramSnapshot);
	    
	    // Raw value kept for sorting the top table.
	    row.meanRate = rtss.meanRate;
	    row.meanRateArg = meanRateStr;
	    row.args = args;
		return row;
	}
	
	private PackLengthRowArgs addArgsAndUpdateLen(OneWayLen owl, MessageSnapshot.OneWaySnapshot owss) {
		final PackLengthRowArgs row = new PackLengthRowArgs();
		final List<Object> rowArgs = new ArrayList<>();

		addArgsAndUpdateLen(rowArgs, owl.packs, owss.packs);
		// Computed once and used both as a column value and for the top-by-length table.
		final String totalLengthHumanReadable = SizeUtil.humanReadableBytes(owss.totalLength, this.nf);
		addArgsAndUpdateLen(rowArgs, owl.totalLength, owss.totalLength);
		addArgsAndUpdateLen(rowArgs, owl.totalLengthHumanReadable, totalLengthHumanReadable);
		addArgsAndUpdateLen(rowArgs, owl.lengthFieldMaxLen.count, owss.length.count);
		addArgsAndUpdateLen(rowArgs, owl.lengthFieldMaxLen, owss.length);
		
		row.packs = owss.packs;
		row.totalLength = owss.totalLength;
		row.totalLengthHumanReadable = totalLengthHumanReadable;
		row.args = rowArgs;
		
		return row;
	}
	
	private void addArgsAndUpdateLen(List<Object> rowArgs, HistogramLen maxLen, MessageSnapshot.HistogramSnapshot hss) {
		addArgsAndUpdateLen(rowArgs, maxLen.min, hss.min);
		addArgsAndUpdateLen(rowArgs, maxLen.max, hss.max);
		addArgsAndUpdateLen(rowArgs, maxLen.mean, hss.mean);
		addArgsAndUpdateLen(rowArgs, maxLen.stdDev, hss.stdDev);
		addArgsAndUpdateLen(rowArgs, maxLen.median, hss.median);
		addArgsAndUpdateLen(rowArgs, maxLen.p75, hss.p75);
		addArgsAndUpdateLen(rowArgs, maxLen.p95, hss.p95);
		addArgsAndUpdateLen(rowArgs, maxLen.p98, hss.p98);
		addArgsAndUpdateLen(rowArgs, maxLen.p99, hss.p99);
		addArgsAndUpdateLen(rowArgs, maxLen.p999, hss.p999);
	}

	/**
	 * Width is tracked as NumberUtil.strSize, while the raw int is stored and later printed by %s.
	 * The column fits only if that size matches the value's printed length.
	 */
	private void addArgsAndUpdateLen(List<Object> rowArgs, WrapInt maxLen, int arg) {
		rowArgs.add(arg);
		int strSize = NumberUtil.strSize(arg);
		if(strSize > maxLen.get())
			maxLen.set(strSize);
	}

	private void addArgsAndUpdateLen(List<Object> rowArgs, WrapInt maxLen, long arg) {
		rowArgs.add(arg);
		int strSize = NumberUtil.strSize(arg);
		if(strSize > maxLen.get())
			maxLen.set(strSize);
	}

	/**
	 * Doubles are stored already formatted, so the measured width is exactly what prints,
	 * including any grouping separators from nf.
	 */
	private String addArgsAndUpdateLen(List<Object> rowArgs, WrapInt maxLen, double arg) {
		String argStr = nf.format(arg);
		rowArgs.add(argStr);
		int strSize = argStr.length();
		if(strSize > maxLen.get())
			maxLen.set(strSize);
		return argStr;
	}
	
	private void addArgsAndUpdateLen(List<Object> rowArgs, WrapInt maxLen, String arg) {
		rowArgs.add(arg);
		int strSize = arg.length();
		if(strSize > maxLen.get())
			maxLen.set(strSize);
	}
	
	/**
	 * Gives half the surplus width to each side, rounded up, with a minimum of 1. Example: width 9
	 * and "mean" give surplus 5, pad 3, cell 10; width 2 and "code" give surplus -2, pad -1 raised
	 * to 1, cell 6. Because both sides are padded, the cell is at least maxLen wide.
	 */
	private static int calcHeadPad(int maxLen, String headFieldName) {
		int flen = headFieldName.length();
		int pad = 0;
		if((maxLen - flen) % 2 == 0) {
			pad = (maxLen - flen) / 2;
		}else {
			pad = (maxLen - flen) / 2 + 1;
		}
		
		return Math.max(1, pad);
	}
	
	/**
	 * Prints calcHeadPad(4, "lh"): surplus 2, pad 1.
	 */
	public static void main(String[] args) {
		int pad = calcHeadPad(4, "lh");
		System.out.println(pad);
	}
	
	private static void head(List<HeaderField> headers, WrapInt fieldMaxLen, String headFieldName) {
		head(headers, calcHeadPad(fieldMaxLen.get(), headFieldName), headFieldName);
	}
	
	private static void head(List<HeaderField> headers, int padSpaceNum, String headFieldName) {
		headers.add(new HeaderField(headFieldName, padSpaceNum));
	}
	
	/**
	 * Returns fixed literals for 1 to 10 blanks and builds longer runs from a 10-blank start, e.g.
	 * 13 adds three more; zero or negative gives an empty string.
	 */
	private static String space(int num) {
		if(num <= 0) return "";
		
		switch (num) {
		case 1:
			return " ";
		case 2:
			return "  ";
		case 3:
			return "   ";
		case 4:
			return "    ";
		case 5:
			return "     ";
		case 6:
			return "      ";
		case 7:
			return "       ";
		case 8:
			return "        ";
		case 9:
			return "         ";
		case 10:
			return "          ";

		default:
			StringBuilder str = new StringBuilder("          ");
			for (int i = 10; i < num; i++) {
				str.append(" ");
			}
			return str.toString();
		}
	}
	
	/**
	 * Result of the row pass: per-section widest values and the row lists. buildHeader reads the
	 * widths and the table writers read the lists.
	 */
	public final static class RowValuesAndMaxLen{
		final TimerLen rtFieldMaxLen;
		final OneWayLen oneWayTx;
		final OneWayLen oneWayRx;
		final List<Row> rtRows;
		final List<Row> txRows;
		final List<Row> rxRows;
		public RowValuesAndMaxLen(TimerLen rxtxFieldMaxLen, OneWayLen oneWayTx, OneWayLen oneWayRx, List<Row> rtRows,
				List<Row> txRows, List<Row> rxRows) {
			super();
			this.rtFieldMaxLen = rxtxFieldMaxLen;
			this.oneWayTx = oneWayTx;
			this.oneWayRx = oneWayRx;
			this.rtRows = rtRows;
			this.txRows = txRows;
			this.rxRows = rxRows;
		}
	}

	/**
	 * Each section defaults to empty args, so a row absent from a section keeps empty placeholders
	 * there.
	 */
	public final static class Row{
		final int code;
		final String name;
		TpsRowArgs rt = new TpsRowArgs();
		PackLengthRowArgs rx = new PackLengthRowArgs();
		PackLengthRowArgs tx = new PackLengthRowArgs();
		public Row(int code, String name) {
			super();
			this.code = code;
			this.name = name;
		}
	}
	
	/**
	 * meanRate drives sorting, meanRateArg is its printed form, and args holds the 15 TPS values
	 * in column order.
	 */
	public final static class TpsRowArgs{
		double meanRate;
		String meanRateArg;
		List<Object> args = Collections.emptyList();
	}
	
	/**
	 * Raw packs and totalLength drive the top sorts; args holds the 14 one-way values in column
	 * order.
	 */
	public final static class PackLengthRowArgs{
		long packs = 0;
		long totalLength = 0;
		String totalLengthHumanReadable = "";
		List<Object> args = Collections.emptyList();
	}
	
	/**
	 * Holds the code and name headers plus per-section header maps, which stay empty when a
	 * section is disabled.
	 */
	public final static class Header{
		final HeaderField codeHeader;
		final HeaderField nameHeader;
		
		List<HeaderField> rtHeaderComments = Collections.emptyList();
		ImmutableMap<String, HeaderField> rtHeaders = ImmutableMap.of();
		ImmutableMap<String, HeaderField> txHeaders = ImmutableMap.of();
		ImmutableMap<String, HeaderField> rxHeaders = ImmutableMap.of(); 
		public Header(HeaderField codeHeader, HeaderField nameHeader) {
			super();
			this.codeHeader = codeHeader;
			this.nameHeader = nameHeader;
		}
	}
	
	/**
	 * realLength is the full cell width without the separator, e.g. "p50" with pad 2 gives 7.
	 */
	public final static class HeaderField{
		final String name;
		final int padSpaceNum;
		final int realLength;
		HeaderField(String name, int padSpaceNum) {
			super();
			this.name = name;
			this.padSpaceNum = padSpaceNum;
			
			this.realLength = name.length() + padSpaceNum * 2;
		}
	}
	
	/**
	 * Widest value seen per one-way column, filled during the row pass.
	 */
	private final static class OneWayLen{
		WrapInt packs = new WrapInt();
		WrapInt totalLength = new WrapInt();
		WrapInt totalLengthHumanReadable = new WrapInt();
		HistogramLen lengthFieldMaxLen = new HistogramLen();
	}
	
	private static class SnapshotLen{
		
		WrapInt min = new WrapInt();
	    WrapInt max = new WrapInt();
	    WrapInt mean = new WrapInt();
	    WrapInt stdDev = new WrapInt();
	    WrapInt median = new WrapInt();
	    WrapInt p75 = new WrapInt();
	    WrapInt p95 = new WrapInt();
	    WrapInt p98 = new WrapInt();
	    WrapInt p99 = new WrapInt();
	    WrapInt p999 = new WrapInt();
	}
	
	/**
	 * count is filled only for one-way stats, as the b1 column; the TPS pass leaves it at zero.
	 */
	private static final class HistogramLen extends SnapshotLen{
		WrapInt count = new WrapInt();
	}

	/**
	 * Widest value seen per TPS column, filled during the row pass.
	 */
	private static final class TimerLen{
		WrapInt packs = new WrapInt();
		
		WrapInt meanRate = new WrapInt();
		WrapInt oneMinuteRate = new WrapInt();
	    WrapInt fiveMinuteRate = new WrapInt();
	    WrapInt fifteenMinuteRate = new WrapInt();

	    final HistogramLen histogramSnapshot = new HistogramLen();
	}
}
