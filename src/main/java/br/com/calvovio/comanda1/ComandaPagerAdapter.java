package br.com.calvovio.comanda1;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import lib.Util;

/**
 * Adaptador para a classe ViewPager.
 */
public class ComandaPagerAdapter extends FragmentPagerAdapter implements ActionBar.TabListener {

    ViewPager mViewPager;
    CategoriasFragment categorias;
    ProdutosFragment produtos;
    PedidoFragment pedido;

    /**
     * All three fragments are built once here, and getItem hands back these same instances unless
     * the manager already holds restored ones.
     */
    public ComandaPagerAdapter(FragmentManager fm, ViewPager viewPager) {
        super(fm);
        mViewPager = viewPager;

        categorias = new CategoriasFragment();
        produtos = new ProdutosFragment();
        pedido = new PedidoFragment();
    }

    @Override
    public Fragment getItem(int i) {

        // Positions 0 to 2 match getCount and the tab positions; any other index gives null.
        switch (i) {
            case 0:
                return categorias;
            case 1:
                return produtos;
            case 2:
                return pedido;
            default:
                return null;
        }
    }

    /**
     * The pager hands back the fragments the manager restored after a recreation, so the fields
     * follow the pages actually shown.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        switch (position) {
            case 0:
                categorias = (CategoriasFragment) fragment;
                break;
            case 1:
                produtos = (ProdutosFragment) fragment;
                break;
            case 2:
                pedido = (PedidoFragment) fragment;
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 3;
    }


    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        // Hides the keyboard before switching pages, so it does not stay open over the new tab.
        Util.HideKeyboard(mViewPager);
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

    }
}
