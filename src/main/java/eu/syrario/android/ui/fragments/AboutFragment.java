package eu.syrario.android.ui.fragments;

/**
 * The About tab: the tutorial pages. TutorialFragment hides its close button outside
 * LoginActivity.
 */
public class AboutFragment extends TutorialFragment {

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }
}
