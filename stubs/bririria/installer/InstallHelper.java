/*
 * Stand-in for the maker's installer, which is not here. It reports no install code, so no
 * evaluation period starts.
 */
package bririria.installer;

public class InstallHelper
{
    public static String loadCode()
    {
        return null;
    }
}
