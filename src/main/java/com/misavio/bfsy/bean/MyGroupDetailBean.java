/*
 * Holds the detail reply for one group-buy order: private data reached by getters and setters,
 * carrying order, product and state ids, title, images, reward, game name, start time, quantities
 * and status. Every field, counts included, is a string.
 */
package com.misavio.bfsy.bean;

/**
 * 我的开团-详情接口
 */

public class MyGroupDetailBean extends BaseBean {

    /**
     * Private, unlike the public data field of most reply beans here.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Inner class, so a Data instance needs an enclosing MyGroupDetailBean.
     */
    public class Data {
        private String group_buy_orders_id;
        private String group_buy_product_id;
        private String title;
        private String images;
        private  String reward;
        private String gamename;
        /**
         * group_buy_states_id is its own id string, kept apart from the status field below.
         */
        private String group_buy_states_id;
        /**
         * start_at is kept as a raw string; this class does not parse it.
         */
        private String start_at;
        /**
         * quantity and join_quantity are strings, and as strings compareTo puts "10" before "5",
         * so compare these counts only after parsing them.
         */
        private String quantity;
        private String status;
        private String join_quantity;

        public String getGroup_buy_orders_id() {
            return group_buy_orders_id;
        }

        public void setGroup_buy_orders_id(String group_buy_orders_id) {
            this.group_buy_orders_id = group_buy_orders_id;
        }

        public String getGroup_buy_product_id() {
            return group_buy_product_id;
        }

        public void setGroup_buy_product_id(String group_buy_product_id) {
            this.group_buy_product_id = group_buy_product_id;
        }

        public String getGroup_buy_states_id() {
            return group_buy_states_id;
        }

        public void setGroup_buy_states_id(String group_buy_states_id) {
            this.group_buy_states_id = group_buy_states_id;
        }

        public String getStart_at() {
            return start_at;
        }

        public void setStart_at(String start_at) {
            this.start_at = start_at;
        }

        public String getQuantity() {
            return quantity;
        }

        public void setQuantity(String quantity) {
            this.quantity = quantity;
        }

        public String getJoin_quantity() {
            return join_quantity;
        }

        public void setJoin_quantity(String join_quantity) {
            this.join_quantity = join_quantity;
        }

        /**
         * Second accessor pair for group_buy_orders_id: getGroup_buy_order_id and
         * getGroup_buy_orders_id return the same field, and both setters write it.
         */
        public String getGroup_buy_order_id() {
            return group_buy_orders_id;
        }

        public void setGroup_buy_order_id(String group_buy_orders_id) {
            this.group_buy_orders_id = group_buy_orders_id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getImages() {
            return images;
        }

        public void setImages(String images) {
            this.images = images;
        }

        public String getReward() {
            return reward;
        }

        public void setReward(String reward) {
            this.reward = reward;
        }

        public String getGamename() {
            return gamename;
        }

        public void setGamename(String gamename) {
            this.gamename = gamename;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

    }
}
