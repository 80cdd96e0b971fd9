/*
 * Mutable pair of a screen tag name and a fragment node; toString prints both, showing null for
 * unset fields.
 */
package app.session;

public final class FragmentDataAssociation {
    public String tagScreenName;
    public FragmentNode uxCamFragmentData;

    public String toString() {
        return "UXCamFragmentDataAssociate{tagScreenName='" + tagScreenName + "', uxCamFragmentData=" + uxCamFragmentData + '}';
    }
}
