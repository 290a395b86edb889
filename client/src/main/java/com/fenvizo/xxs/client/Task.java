/*
 * Declares the success result a task supplies, and Resp, an immutable pairing of an XxsRet status
 * with a payload. Resp's status checks delegate to that XxsRet, and its payload can be read as
 * either getObj or msg.
 */
package com.fenvizo.xxs.client;

import com.fenvizo.xxs.proto.XxsRet;

public interface Task {

    XxsRet success();

    final class Resp<M> {

        private final XxsRet ret;
        private final M obj;

        public Resp(XxsRet ret, M obj) {
            this.ret = ret;
            this.obj = obj;
        }

        public XxsRet ret() {
            return ret;
        }

        public boolean error() {
            return ret.isError();
        }

        public boolean isError() {
            return ret.isError();
        }

        public boolean isSucc() {
            return ret.isSuccess();
        }

        public M getObj() {
            return obj;
        }
        // alias
        public M msg() {
            return obj;
        }
    }
}
