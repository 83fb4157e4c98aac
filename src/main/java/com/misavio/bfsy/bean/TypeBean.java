/*
 * Carries the home page list of game categories; each TypeList entry has an int id plus String
 * name, total, letter, youxi, picture and timestamps.
 */
package com.misavio.bfsy.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 首页游戏类别bean
 * 
 */
public class TypeBean extends BaseBean implements Serializable {
    private static final long serialVersionUID = -600884600300260292L;

    public List<TypeList> data;

    public class TypeList {

        public int id;

        public String name;

        public String total;

        public String letter;

        public String youxi;

        public String titlepic;

        public String created_at;

        public String updated_at;

        public String deleted_at;

    }

}
