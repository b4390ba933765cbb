package cat.playful.sounds.ui.components;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.MenuItem;

import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Drawer toggle with three states. In MENU the home icon is the menu icon and opens or closes the
 * drawer. In UP and ACTIONVIEW_UP it is a back arrow and acts as back, so the activity's
 * onBackPressed decides what back means there (ACTIONVIEW_UP closes the search).
 * <p>
 * The toolbar must already be the activity's support action bar: the icon is set through it, and
 * its home taps reach {@link #onOptionsItemSelected(MenuItem)} through the activity.
 */
public class CustomActionBarDrawerToggle extends ActionBarDrawerToggle {

    public enum State {
        MENU, UP, ACTIONVIEW_UP
    }

    private final Activity activity;
    private State currentState = State.MENU;
    private ValueAnimator animator;

    public CustomActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout,
                                       @StringRes int openDrawerContentDescRes,
                                       @StringRes int closeDrawerContentDescRes,
                                       Toolbar toolbar) {
        super(activity, drawerLayout, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.activity = activity;
    }

    public State getCurrentState() {
        return currentState;
    }

    /**
     * Sets the state without animating. A null state (nothing saved to restore) keeps the current
     * one.
     */
    public void setCurrentState(State state) {
        if (state != null) {
            currentState = state;
        }
        if (animator != null) {
            animator.cancel();
        }
        // Shows the arrow drawable as the home icon, as a menu icon or as an arrow if the drawer
        // is open
        syncState();
        if (currentState != State.MENU) {
            getDrawerArrowDrawable().setProgress(1f);
        }
    }

    /**
     * Sets the state at once and animates the icon to it: menu icon for MENU, back arrow otherwise.
     */
    public void animateToState(State state) {
        currentState = state;
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(getDrawerArrowDrawable().getProgress(), state == State.MENU ? 0f : 1f);
        animator.addUpdateListener(animation -> getDrawerArrowDrawable().setProgress((float) animation.getAnimatedValue()));
        animator.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null && item.getItemId() == android.R.id.home && currentState != State.MENU) {
            // The activity's own onBackPressed is called, as the dispatcher would skip its override
            activity.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
