// Stand-in for the download library's download and block infos.
package com.liulishuo.okdownload.a;

public class a {
    public static class b_2 {
        private final long offset;

        public b_2(long offset) {
            this.offset = offset;
        }

        /** The offset the download resumed from. */
        public long ˈ() {
            return offset;
        }
    }

    public static class a_2 {
    }
}
