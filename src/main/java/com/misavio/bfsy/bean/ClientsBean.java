/*
 * Holds a paged game-list reply: data pairs a Pagination object with entries carrying id, picture,
 * title, discount, size, genre, texts, download link, version code, download total and package
 * name.
 */
package com.misavio.bfsy.bean;

import java.io.Serializable;
import java.util.List;

public class ClientsBean extends BaseBean implements Serializable {


    private static final long serialVersionUID = -7625237962879741427L;

    public Data data;

    public class Data {
        public Pagination pagination;

        public List<ClientsList> data;

        public class ClientsList {
            public int card;
            public int id;
            public String titlepic;
            public String title;
            public String discount;
            public String size;
            public String genre;

            public String description;
            public String character;
            public String content;
            public String downlink;

            /**
             * versioncode and packagename line up with the int versionCode and string packageName
             * that AppInfo keeps for installed apps.
             */
            public int versioncode;
            public int downtotal;
            public String packagename;

        }
    }
}
