/*
 * Stand-in for the Android support library's Fragment, which no registry here serves as a jar. Ion's
 * with(Fragment) overload names it and its context check loads it at run time; nothing here uses it.
 */
package android.support.v4.app;

/**
 * Empty, unlike the support library's Fragment, which has getActivity and lifecycle methods.
 */
public class Fragment {
}
