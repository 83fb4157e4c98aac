/*
 * Holds the list reply for the user's group-buy orders: a private data list of entries plus a
 * public Pagination that sits on the bean itself rather than inside a Data wrapper. Each entry
 * exposes its strings through getters and setters.
 */
package com.misavio.bfsy.bean;

import java.util.List;

public class MyGroupBean extends BaseBean{
    /**
     * Reached only through getData and setData, while pagination is a public field.
     */
    private List<EventsList> data;
    public Pagination pagination;
    public List<EventsList> getData() {
        return data;
    }

    public void setData(List<EventsList> data) {
        this.data = data;
    }

    /**
     * Inner class whose name matches EventsBean's entry type, but it is a separate class with its
     * own fields.
     */
    public class EventsList{
        private String group_buy_orders_id;
        private String title;
        private String images;
        private  String reward;
        private String gamename;
        private String status;
        private String share_url;

        /**
         * Reads group_buy_orders_id; getGroup_buy_orders_id below returns the same field, so both
         * names give the same value.
         */
        public String getGroup_buy_order_id() {
            return group_buy_orders_id;
        }

        /**
         * Writes the same field as setGroup_buy_orders_id, so a call to either one overwrites the
         * value set by the other.
         */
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

        public String getGroup_buy_orders_id() {
            return group_buy_orders_id;
        }

        public void setGroup_buy_orders_id(String group_buy_orders_id) {
            this.group_buy_orders_id = group_buy_orders_id;
        }

        public String getShare_url() {
            return share_url;
        }

        public void setShare_url(String share_url) {
            this.share_url = share_url;
        }
    }
}
