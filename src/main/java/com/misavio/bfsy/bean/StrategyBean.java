/*
 * Carries a paged list of feature entries for a game detail page: data.pagination holds paging
 * counts, and data.data lists count, title, content, picture and an int client_id.
 */
package com.misavio.bfsy.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 游戏详情页 大图推介
 */
public class StrategyBean extends BaseBean implements Serializable {
    private static final long serialVersionUID = 6871867466798479706L;
    public Data data;

    public class Data {
        public Pagination pagination;
        public List<StrategyList> data;

        public class StrategyList {
            public int count;
            public String title;// 介绍
            public String content;
            public String titlepic;
            public int client_id;
        }
    }
}
