package com.zennora.reader.bean;

/**
 * A row of the book detail page's list (BookDetailAdapter): its kind (TYPE) and, for rows that
 * carry only a value (the comment title's count), that value.
 */
public class BaseBookDetailBean {

    /** The kinds of rows of the book detail list. */
    public enum TYPE {
        BOOK_DETAIL_BOOK(0),
        BOOK_DETAIL_COMMENT_TITLE(1),
        BOOK_DETAIL_COMMENT_ITEM(2),
        BOOK_DETAIL_RECOMMEND_TITLE(3),
        BOOK_DETAIL_CHAPTER(4);

        private final int type;

        TYPE(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    private int dataType = TYPE.BOOK_DETAIL_BOOK.getType();
    private Object objectData;

    public BaseBookDetailBean() {
    }

    public BaseBookDetailBean(TYPE type) {
        dataType = type.getType();
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(TYPE type) {
        dataType = type.getType();
    }

    public Object getObjectData() {
        return objectData;
    }

    public void setObjectData(Object objectData) {
        this.objectData = objectData;
    }
}
