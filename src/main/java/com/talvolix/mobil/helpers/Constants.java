/*
 * Builds the app's left navigation menu from the menu tree held in Helper. The first seven tree
 * entries become LeftMenuItem rows, and a fixed settings row is added at the end. Each row gets a
 * display name, a drawable and an Intent to the screen that handles it, with the row's position
 * passed as the mainmenupos extra. Rows 1 through 6 also copy their children into SubMenuItem
 * lists of name and catalog. The rows go into a static list, which is returned, and into a static
 * map keyed by fixed section names.
 */
package com.talvolix.mobil.helpers;

import android.content.Context;
import android.content.Intent;

import androidx.collection.ArrayMap;

import com.talvolix.mobil.LiveProductsActivity;
import com.talvolix.mobil.MainActivity;
import com.talvolix.mobil.PreferencesActivity;
import com.talvolix.mobil.ProductsActivity;
import com.talvolix.mobil.R;
import com.talvolix.mobil.items.LeftMenuItem;
import com.talvolix.mobil.items.SubMenuItem;
import com.talvolix.mobil.resItems.Menu;
import com.talvolix.mobil.resItems.MenuItem;
import com.talvolix.mobil.resItems.MenuTree;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class Constants
{
    /**
     * Set from Helper.menuTree on each build. Section names are read through this field, while the
     * sub-item loops read Helper.menuTree directly; at that moment both refer to the same object.
     */
    private MenuTree mMenuTree;
    /**
     * Shared by all instances and replaced by a fresh list on each successful build, so a caller
     * holding an older list keeps the older rows.
     */
    private static List<LeftMenuItem> source;
    /**
     * Each build puts new items under the same fixed keys, and the map is never cleared, so it
     * always holds the latest build's rows.
     */
    private static ArrayMap<String, LeftMenuItem> sourceMap = new ArrayMap<>();
    private final static Gson mGson = new Gson();

    /**
     * When Helper reports that the menu is not available, nothing is built. The method then
     * returns the rows from the last successful build, or null if no build has happened yet. The
     * tree must hold at least seven entries, read at indexes 0 to 6 and each cast to Menu.
     * Settings is the eighth row, at index 7.
     */
    public List<LeftMenuItem> GetMainMenu(Context context)
    {

        if (Helper.isMenuAvailableAlready(context))
        {
            mMenuTree = Helper.menuTree;

            source = new ArrayList<>();

            // This first list is filled by the HAFTANIN_MACLARI loop, and the home row gets no
            // sub-items. Each later section allocates its own list, so no two rows share children.
            List<SubMenuItem> list = new ArrayList<>();
            String catalog = null;
            String name = null;
            LeftMenuItem item;
            Intent startInt;

            // ANA SAYFA (HOME)
            item = new LeftMenuItem();
            item.setMenuName(((Menu) mMenuTree.getMenu().get(0)).getName());
            item.setResId(R.drawable.sl_leftmenu_home);
            startInt = new Intent(context, MainActivity.class);
            // mainmenupos equals the row's index in the returned list; for example, SPOR is the
            // third row added and carries 2.
            startInt.putExtra("mainmenupos", 0);
            startInt.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // NO_ANIMATION suppresses the transition. CLEAR_TOP brings back an existing instance
            // of the target activity and finishes the activities above it, so no second copy is
            // stacked.
            startInt.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            item.setMenuIntent(startInt);
            source.add(item);
            sourceMap.put("ANA_EKRAN", item);

            //HAFTANIN MACLARI
            item = new LeftMenuItem();
            item.setMenuName(((Menu) mMenuTree.getMenu().get(1)).getName());
            // Copies each child's name and catalog in tree order; a menu with no children gives
            // the row an empty but non-null sub-menu.
            for (MenuItem subMenu : ((Menu) Helper.menuTree.getMenu().get(1)).getMenuItems())
            {
                name = subMenu.getName();
                catalog = subMenu.getCatalog();
                list.add(new SubMenuItem(name, catalog));
            }
            item.setResId(R.drawable.sl_leftmenu_matches_of_week);
            // Positions 1 and 3 open LiveProductsActivity, position 0 opens MainActivity, and the
            // remaining tree sections open ProductsActivity.
            startInt = new Intent(context, LiveProductsActivity.class);
            startInt.putExtra("mainmenupos", 1);
            startInt.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startInt.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            item.setMenuIntent(startInt);
            item.setSubMenuItems(list);
            source.add(item);
            sourceMap.put("HAFTANIN_MACLARI", item);

            //SPOR
            item = new LeftMenuItem();
            item.setMenuName(((Menu) mMenuTree.getMenu().get(2)).getName());

            list = new ArrayList<>();
            for (MenuItem subMenu : ((Menu) Helper.menuTree.getMenu().get(2)).getMenuItems())
            {
                name = subMenu.getName();
                catalog = subMenu.getCatalog();
                list.add(new SubMenuItem(name, catalog));
            }
            item.setResId(R.drawable.sl_leftmenu_spor);
            startInt = new Intent(context, ProductsActivity.class);
            startInt.putExtra("mainmenupos", 2);
            startInt.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startInt.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            item.setMenuIntent(startInt);
            item.setSubMenuItems(list);
            source.add(item);
            sourceMap.put("SPOR", item);

            //CANLI TV
            item = new LeftMenuItem();
            item.setMenuName(((Menu) mMenuTree.getMenu().get(3)).getName());
            list = new ArrayList<>();
            for (MenuItem subMenu : ((Menu) Helper.menuTree.getMenu().get(3)).getMenuItems())
            {
                name = subMenu.getName();
                catalog = subMenu.getCatalog();
                list.add(new SubMenuItem(name, catalog));
            }
            item.setResId(R.drawable.sl_leftmenu_canli_tv);
            startInt = new Intent(context, LiveProductsActivity.class);
            startInt.putExtra("mainmenupos", 3);
            startInt.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startInt.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            item.setMenuIntent(startInt);
            item.setSubMenuItems(list);
            source.add(item);
            sourceMap.put("CANLI_TV", item);

            //DİZİ
            item = new LeftMenuItem();
            item.setMenuName(((Menu) mMenuTree.getMenu().get(4)).getName());

            list = new ArrayList<>();
            for (MenuItem subMenu : ((Menu) Helper.menuTree.getMenu().get(4)).getMenuItems())
            {
                name = subMenu.getName();
                catalog = subMenu.getCatalog();
                list.add(new SubMenuItem(name, catalog));
            }
            item.setResId(R.drawable.sl_leftmenu_dizi);
            startInt = new Intent(context, ProductsActivity.class);
            startInt.putExtra("mainmenupos", 4);
            startInt.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startInt.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            item.setMenuIntent(startInt);
            item.setSubMenuItems(list);
            source.add(item);
            sourceMap.put("DIZI", item);

            //FİLM
            item = new LeftMenuItem();
            item.setMenuName(((Menu) mMenuTree.getMenu().get(5)).getName());
            list = new ArrayList<>();
            for (MenuItem subMenu : ((Menu) Helper.menuTree.getMenu().get(5)).getMenuItems())
            {
                name = subMenu.getName();
                catalog = subMenu.getCatalog();
                list.add(new SubMenuItem(name, catalog));
            }
            item.setResId(R.drawable.sl_leftmenu_film);
            startInt = new Intent(context, ProductsActivity.class);
            startInt.putExtra("mainmenupos", 5);
            startInt.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startInt.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            item.setMenuIntent(startInt);
            item.setSubMenuItems(list);
            source.add(item);
            sourceMap.put("FILM", item);

            //YASAM VE EGLENCE
            item = new LeftMenuItem();
            item.setMenuName(((Menu) mMenuTree.getMenu().get(6)).getName());
            list = new ArrayList<>();
            for (MenuItem subMenu : ((Menu) Helper.menuTree.getMenu().get(6)).getMenuItems())
            {
                name = subMenu.getName();
                catalog = subMenu.getCatalog();
                list.add(new SubMenuItem(name, catalog));
            }
            item.setResId(R.drawable.sl_leftmenu_yasam);
            startInt = new Intent(context, ProductsActivity.class);
            startInt.putExtra("mainmenupos", 6);
            startInt.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startInt.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            item.setMenuIntent(startInt);
            item.setSubMenuItems(list);
            source.add(item);
            sourceMap.put("YASAM_EGLENCE", item);

            //AYARLAR
            item = new LeftMenuItem();
            // Settings takes its name from a string resource rather than the tree. Its Intent has
            // no mainmenupos extra and no flags.
            item.setMenuName(context.getString(R.string.menu_settings));
            item.setResId(R.drawable.sl_leftmenu_settings);
            item.setMenuIntent(new Intent(context, PreferencesActivity.class));
            sourceMap.put("AYARLAR", item);
            source.add(item);
        }

        return source;
    }

}
