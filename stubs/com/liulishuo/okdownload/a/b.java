// Stand-in for the download library's causes of a task's end.
package com.liulishuo.okdownload.a;

public class b {
    public enum a_2 { COMPLETED, ERROR, CANCELED }
}
