// Stand-in for the download library's listener and its breakpoint model.
package com.liulishuo.okdownload.a;

import com.liulishuo.okdownload.c;
import com.liulishuo.okdownload.g;

import java.util.List;
import java.util.Map;

public class i {
    /** Called on the main thread, in the order of the methods here. */
    public interface b_2 {
        void ʻ(c task);

        void ʼ(c task, int block, Map<String, List<String>> requestHeaders);

        void ʻ(c task, int block, int responseCode, Map<String, List<String>> responseHeaders);

        void ʻ(c task, com.liulishuo.okdownload.a.a.b_2 info, boolean fromBreakpoint, i.a.b_2.b_3 model);

        void ʻ(c task, int block, long blockLoaded, g speed);

        void ʻ(c task, long loaded, g speed);

        void ʻ(c task, int block, com.liulishuo.okdownload.a.a.a_2 info, g speed);

        void ʻ(c task, b.a_2 cause, Exception e, g speed);
    }

    public static class a {
        public static class b_2 {
            public static class b_3 {
            }
        }
    }
}
