package com.zenbedor.base.bean;

public class ComicDef {

    /** The kind of a comic; the ordinal is what the database keeps. */
    public enum COMIC_TYPE {
        /**
         * Add kinds only at the end, since reordering changes what stored ordinals mean.
         */
        COMIC_TYPE_OTHER("其他"),
        COMIC_TYPE_DANMEI("耽美");

        private final String typeName;

        COMIC_TYPE(String typeName) {
            this.typeName = typeName;
        }

        public String getTypeName() {
            return typeName;
        }
    }
}
