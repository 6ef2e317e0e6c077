// Stand-in for the support library's ActionBar, under the member names that ReaderActivity calls;
// it hands on to the framework's action bar.
package android.support.v7.app;

public class ActionBar {
    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    /** Shows home as up. */
    public void ʼ(boolean show) {
        bar.setDisplayHomeAsUpEnabled(show);
    }

    /** Lets the home button be pressed. */
    public void ʻ(boolean enabled) {
        bar.setHomeButtonEnabled(enabled);
    }
}
