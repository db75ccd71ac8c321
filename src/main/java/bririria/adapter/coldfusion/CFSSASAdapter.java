package bririria.adapter.coldfusion;

import bririria.adapter.java.SSASAdapter;

/**
 * Calls a function of a server-side script on ColdFusion, as SSASAdapter does.
 */
public class CFSSASAdapter extends SSASAdapter
{
    public CFSSASAdapter()
    {
        name = "CF SSAS Adapter";
    }
}
