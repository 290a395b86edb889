/*
 * Boots a Spring annotation context from the given config class and profile, then runs the
 * concrete task as a Spring bean. initAndRun drives the sequence: refresh the context, fetch the
 * task bean, call beforeStart and the start bean's init, register a JVM shutdown hook, then call
 * run, which times run0 and logs a null or error result. Any exception exits the process with -1.
 * With autoClose the process exits with 0, and that exit runs the hook, which stops the client and
 * closes the context.
 */
package com.fenvizo.xxs.client;

import com.fenvizo.xxs.proto.XxsRet;

import java.util.Arrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configurator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.support.GenericApplicationContext;

/**
 * 可运行的test
 */
public abstract class RunnableTask implements Task {

    protected final Logger log = LoggerFactory.getLogger(getClass());

    protected static final String[] EMPTY_ARGS = new String[0];

    /**
     * 运行测试
     * @param springConfigClz 使用的spring配置
     * @param activeSpringProfile 激活的spring profile
     * @param args main命令行参数
     */
    public final void initAndRun(Class<? extends SpringConfig> springConfigClz, String activeSpringProfile, String[] args, boolean autoClose) {
        log.info("spring config [{}] activeProfile [{}], start with [{}] ...", springConfigClz, activeSpringProfile, getClass());
        log.info("command line args {}. init spring...", Arrays.toString(args));
        AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext();
        ctx.register(springConfigClz);
        ctx.getEnvironment().setActiveProfiles(activeSpringProfile);
        ctx.refresh();
        log.info("init spring done.");
        try {
            // The task that runs is the bean Spring built for this class, not necessarily this
            // instance, so the concrete class must be a bean in the config.
            RunnableTask task = ctx.getBean(getClass());
            initAndAddShutdownHook(ctx, task);
            task.run(ctx, args);
        } catch (Exception e) {
            log.error("出现错误, 中断测试. " + e.getMessage(), e);
            // The hook is added only after beforeStart and the start init succeed, so a failure in
            // those steps exits without running the stop sequence.
            System.exit(-1);
        }
        if (autoClose) {
            log.info("trigger auto close.");
            System.exit(0);
        }
    }

    private void initAndAddShutdownHook(GenericApplicationContext ctx, RunnableTask task) {
        task.beforeStart();
        ctx.getBean(getClientStartClazz()).init(ctx);
        XxsClientStop clientStop = ctx.getBean(getClientStopClazz());
        Runtime.getRuntime().addShutdownHook(new Thread("client-stop") {
            @Override
            public void run() {
                // Stop order is task hook, client shutdown, context close, and log4j last, so the
                // log lines written before it still go out.
                task.beforeStop();
                clientStop.shutdown();
                ctx.close();
                log.info("closed client.");
                Object currentContext = LogManager.getContext();
                if (currentContext instanceof LoggerContext) {
                    Configurator.shutdown((LoggerContext) currentContext);
                } else {
                    System.err.print("Unable to shutdown log4j2");
                }
            }
        });
    }

    protected abstract Class<? extends XxsClientStart> getClientStartClazz();
    protected abstract Class<? extends XxsClientStop> getClientStopClazz();

    /**
     * 程序运行入口
     * @param app spring
     * @param args main输入参数
     */
    protected void run(GenericApplicationContext app, String[] args) {
        long startTime = System.currentTimeMillis();
        XxsRet ret = run0(args);
        if (ret == null || ret.isError()) {
            log.error("error [{}]", ret);
        }
        log.info("\n===========================================================> 模块测试日志结束. 耗时{}ms<===========\n", System.currentTimeMillis() - startTime);
        // Pauses 500 ms before returning, so with autoClose the exit comes after this delay.
        sleep(500L);
    }

    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    protected void beforeStart() {}
    protected void beforeStop() {}
    protected abstract XxsRet run0(String[] args);
}
