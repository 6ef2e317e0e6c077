// Stand-in for the download library's speed record; this replacement keeps none.
package com.liulishuo.okdownload;

public class g {
}
