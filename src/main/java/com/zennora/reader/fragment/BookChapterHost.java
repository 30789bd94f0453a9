package com.zennora.reader.fragment;

/**
 * The activity holding the chapter list fragments; the fragment shown registers itself so that
 * the back key goes to it first.
 */
public interface BookChapterHost {
    void setCurrentFragment(BackPressHandler fragment);
}
