/*
 * Command-line entry that logs one account in and sends each further argument as a request. main
 * hands SimpleClientSpringConfig to initAndRun, and the start and stop classes both name
 * SimpleClient, whose injected bean performs the login. run0 returns Error when no account is
 * given or the login fails. Otherwise each request is sent in turn, and the result turns to Error
 * if any reply fails.
 */
package com.fenvizo.xxs.client;

import com.fenvizo.xxs.client.net.SimpleUserClient;
import com.fenvizo.xxs.client.net.XxsUserClient;
import com.fenvizo.xxs.net.Message;
import com.fenvizo.xxs.net.SimpleMessage;
import com.fenvizo.xxs.proto.ClientCode;
import com.fenvizo.xxs.proto.SimpleEnumRet;
import com.fenvizo.xxs.proto.XxsRet;

import java.nio.charset.StandardCharsets;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 登录一个账号并逐个发送请求: 以 gm: 开头的作为 GM 发送, 其他作为 ECHO;
 * 成功返回后等待同 code 的推送
 */
public class SimpleClientTask extends RunnableTask {

    @Autowired
    private SimpleClient client;

    public static void main(String[] args) {
        new SimpleClientTask().initAndRun(SimpleClientSpringConfig.class, "default", args, true);
    }

    @Override
    protected Class<? extends XxsClientStart> getClientStartClazz() {
        return SimpleClient.class;
    }

    @Override
    protected Class<? extends XxsClientStop> getClientStopClazz() {
        return SimpleClient.class;
    }

    @Override
    public XxsRet success() {
        return SimpleEnumRet.Success;
    }

    @Override
    protected XxsRet run0(String[] args) {
        if (args.length == 0) {
            // With no arguments there is no account to log in, so only the usage is logged.
            log.info("usage: SimpleClientTask <accountId> [request ...]; a request that starts with gm: is sent as GM, others as ECHO");
            return SimpleEnumRet.Error;
        }
        SimpleUserClient userClient = client.login(args[0]);
        if (userClient == null) {
            return SimpleEnumRet.Error;
        }
        XxsRet ret = success();
        for (int i = 1; i < args.length; i++) {
            // Example: "gm:additem" goes with the GM code and "hello" with ECHO; the gm: prefix
            // stays in the body.
            ClientCode code = args[i].startsWith("gm:") ? ClientCode.GM : ClientCode.ECHO;
            // 发送前创建, 推送可能先于本线程拿到返回到达
            XxsUserClient.AsyncWaitLatch latch = userClient.createAysnWaitLatch(code);
            Message resp = userClient.writeAndGet(new SimpleMessage(0, code.getCode(), 0, args[i].getBytes(StandardCharsets.UTF_8)));
            if (userClient.isError(resp)) {
                log.error("{} [{}] failed. resp {}", code, args[i], resp);
                ret = SimpleEnumRet.Error;
                // A failed request marks the whole run as Error, but the remaining requests are
                // still sent, and no push wait is done for the failed one.
                continue;
            }
            log.info("{} [{}] reply [{}]", code, args[i], new String(resp.getData(), StandardCharsets.UTF_8));
            // Blocks until the push carrying this request's code releases the latch created before
            // the send.
            userClient.waitAysnLatchRelease(latch);
        }
        return ret;
    }
}
