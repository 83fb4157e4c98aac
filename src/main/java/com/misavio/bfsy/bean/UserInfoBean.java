/*
 * Carries a user account record. data holds identity, contact and login fields, data.wallet holds
 * balances, level and experience, and data.profile holds personal details such as nickname, avatar
 * and signature. Every value, including ids and balances, is a String, so numeric use needs
 * parsing by the caller. Data, Wallet and Profile are non-static inner classes, so each instance
 * keeps a reference to the object that encloses it.
 */
package com.misavio.bfsy.bean;

import java.io.Serializable;

/**
 * 通过xmw调到的 黑将军用户使用的信息...
 */
public class UserInfoBean extends BaseBean implements Serializable {
    private static final long serialVersionUID = 6648925743562480070L;
    public Data data;

    /**
     * Serializing a Data instance also writes the enclosing UserInfoBean through the implicit
     * outer reference, so that class must remain Serializable. The fixed serialVersionUID keeps
     * stored copies readable across compatible changes.
     */
    public class Data implements Serializable {
        private static final long serialVersionUID = 1860072443889949935L;
        public String id;
        /** 家族或用户名 */
        public String username;
        public String email;
        /** 手机号 */
        public String mobile;
        public String created_at;
        public String updated_at;
        public String deleted_at;
        /** 兵法ID  */
        public String uid;
        public String rsdkuser_id;
        public String rsdkclient_id;
        public String agent_id;
        /** 魔客ID  */
        public String xmw_open_id;
        /** 账号存在与否的表示  */
        public String is_valid_mobile;
        public String is_valid_email;
        public String client_id;
        public String is_guest;
        public String guest_hash;
        /** 最后一次登录 */
        public String last_login_at;
        public String first_charge_id;
        public String mobile_feedback;
        public String mobile_feedback_at;
        /** 账号异常的表示  */
        public String is_right_mobile;
        /**
         * Wallet and Profile are nested inside Data, so they are serialized together with the Data
         * and UserInfoBean objects that enclose them.
         */
        public Wallet wallet;
        public Profile profile;

        public class Profile implements Serializable {
            private static final long serialVersionUID = -5064772196476192749L;
            public String id;
            public String user_id;
            public String qq;
            public String name;
            public String gender;
            public String avatar;
            public String occupation;
            public String education;
            public String id_card;
            public String nickname;
            public String age;
            public String obtain;
            public String created_at;
            /** 个性签名  */
            public String signature;
            public String updated_at;
        }

        /**
         * Amounts such as coin, bonus and bf_credit are Strings, so sums or comparisons need
         * explicit parsing. Any field that is never assigned stays null.
         */
        public class Wallet implements Serializable {
            private static final long serialVersionUID = -9126765753161297148L;
            public String id;
            public String user_id;
            /** 金币 */
            public String coin;
            /** 绑定金币  */
            public String coin2;
            /** 红包  */
            public String bonus;
            /** 优惠券  */
            public String coupon;
            /** 第一次充值的金币赠送  */
            public String first_charge_coin;
            /** 第一次充值的优惠券赠送  */
            public String first_charge_ticket;
            /** 充值券  */
            public String accumulation;
            /** 等级 */
            public String level_id;
            /** 用户经验 */
            public String experience;
            public String created_at;
            public String updated_at;
            /** 信用点 */
            public String bf_credit;
            /** 黑将军自己的等级  */
            public String bf_level_id;
        }
    }

}
