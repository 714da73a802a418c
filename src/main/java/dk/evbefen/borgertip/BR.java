/*
 * Fixed int ids for data-binding variables, starting at 0 for _all;
 * DataBinderMapperImpl.InnerBrLookup maps the same numbers back to these names.
 */
package dk.evbefen.borgertip;

public class BR {
    public static final int _all = 0;
    public static final int form = 1;
    public static final int registeritem = 2;
    public static final int techicalInfo = 3;
    public static final int tip = 4;
    public static final int tipDetailsVM = 5;
    public static final int viewmodel = 6;
}
