package com.zennora.reader.ad.bases.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The ad platforms (DSP ids) this build can request, per kind of ad.
 */
public class SupportPlConfig {
    public static final int DSP_TT = 1;
    public static final int DSP_GDT = 2;

    public static List<Integer> getSupportSemiNativePl() {
        return Arrays.asList(DSP_TT, DSP_GDT);
    }

    public static List<Integer> getSupportInterstitialPl() {
        return Arrays.asList(DSP_TT, DSP_GDT);
    }

    /** The ids of both lists, each once, first's first; a null list adds nothing. */
    public static List<Integer> mergeList(List<Integer> first, List<Integer> second) {
        List<Integer> merged = new ArrayList<>();
        for (List<Integer> list : Arrays.asList(first, second)) {
            if (list != null) {
                for (Integer id : list) {
                    if (!merged.contains(id)) {
                        merged.add(id);
                    }
                }
            }
        }
        return merged;
    }
}
