/*
 * Inflates the splash layout, clears the toolbar subtitle, plays an animation resource on the
 * title image and makes the two link text views respond to taps.
 */
package ru.tornevex.ffconfig3lite;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

public class SplashFragment extends Fragment {

    public static ImageView titleImage;
    /**
     * Static fields, replaced on each onCreateView.
     */
    public static Animation titleAnimation;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_anim, container, false);

        MainActivity.toolbar.setSubtitle("");

        titleAnimation = AnimationUtils.loadAnimation(view.getContext(), R.anim.myalpha);
        titleImage = view.findViewById(R.id.imageViewMainTitle);
        titleImage.startAnimation(titleAnimation);
        // The listener's three callbacks are empty, so nothing reacts when the animation starts,
        // repeats or ends.
        titleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Calling startAnimation a second time restarts the same animation from its beginning.
        titleImage.startAnimation(titleAnimation);
        // handle hyperlink tap
        TextView vkLink = view.findViewById(R.id.vk);
        // LinkMovementMethod lets a tap on a link inside the text open it; without it the link
        // text is shown but does nothing.
        vkLink.setMovementMethod(LinkMovementMethod.getInstance());

        TextView ytLink = view.findViewById(R.id.youtube);
        ytLink.setMovementMethod(LinkMovementMethod.getInstance());

        return view;
    }
}
