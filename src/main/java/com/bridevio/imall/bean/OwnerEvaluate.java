/*
 * Holds a page of owner reviews as public fields with no accessors or logic. data wraps a list of
 * TPage entries, and each entry has a TScore.
 */
package com.bridevio.imall.bean;

import java.util.List;

public class OwnerEvaluate {

    public TData data;
    public String info;
    public String errmsg;
    public int status;


    public static class TData {
        public List<TPage> page;
        public int page_size;
        public int page_count;

        public static class TPage {
            public String user_img;
            public String user_name;
            public String user_phone;
            public String comment;
            public String extension_time;
            public String car_no;
            public String goods_name;
            public String id;
            public TScore score;

            public static class TScore {
                public String service_attitude;
                public String technical_level;
                public String store_environment;
                /**
                 * A String set independently of the other three scores; nothing here computes it
                 * from them.
                 */
                public String average;
            }
        }
    }
}
