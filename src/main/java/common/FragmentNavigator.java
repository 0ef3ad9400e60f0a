package common;

/**
 * Where fragment navigation is handed on: the application sets the delegate at start.
 */
public class FragmentNavigator {
    private static volatile FragmentNavigatorDelegate sDelegate;

    public static void setDelegate(FragmentNavigatorDelegate delegate) {
        sDelegate = delegate;
    }
}
