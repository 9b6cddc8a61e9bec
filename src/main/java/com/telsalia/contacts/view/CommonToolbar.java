/*
 * Builds a toolbar from an inflated layout holding a back arrow, a title, a text menu and an icon
 * menu, and turns taps on them into calls on the host activity or a MenuItemClickListener. The
 * back arrow finishes the context, which must therefore be an Activity. Each setMenu overload
 * shows either the text or the icon. A string or a drawable gives a single entry reported as
 * position 0, while a list gives a drop-down popup of up to five entries. setMenu with a list
 * records menuSize and discards any previous popup, and showMenuWindow builds the next one on
 * demand, so onClick can map the fifth box to the last position.
 */
package com.telsalia.contacts.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsalia.contacts.R;
import com.telsalia.contacts.base.Function;

import java.util.List;

public class CommonToolbar extends LinearLayout implements View.OnClickListener {

    private Context mContext;
    /**
     * Popup for list menus; it is null until the first icon tap after a list setMenu call, and
     * every such call resets it to null.
     */
    private PopupWindow menuWindow;
    private MenuItemClickListener menuItemClickListener;

    private TextView titleName, textMenu;
    private LinearLayout toolbarBox;
    private ImageView goBack, iconMenu;
    /**
     * Number of entries in the last list given to setMenu, used to report the position of the
     * entry placed in the fifth box.
     */
    private int menuSize;

    public CommonToolbar(Context context) {
        this(context, null);
    }

    public CommonToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        // The layout is inflated without a parent and then added as a child, so the toolbar's own
        // views sit one level below this LinearLayout.
        View view = View.inflate(context, R.layout.common_toolbar, null);
        toolbarBox = (LinearLayout) view.findViewById(R.id.toolbarBox);
        titleName = (TextView) view.findViewById(R.id.titleName);
        textMenu = (TextView) view.findViewById(R.id.textMenu);
        iconMenu = (ImageView) view.findViewById(R.id.iconMenu);
        goBack = (ImageView) view.findViewById(R.id.goBack);
        //返回上一页
        goBack.setOnClickListener(this);
        addView(view);
    }

    /**
     * 自动为 android:fitsSystemWindows 为 true 的布局添加 paddingTop 为状态栏的高度
     */
    public void setFitsWindows(boolean fitsWindows) {
        // Applies to the inner toolbarBox rather than to this LinearLayout itself.
        toolbarBox.setFitsSystemWindows(fitsWindows);
    }

    /**
     * 设置 Toolbar 样式
     *
     * @param color           颜色样式
     * @param backgroundColor 背景颜色
     */
    public void setStyle(String color, String backgroundColor) {
        // Only the value white changes anything here, swapping the arrow and cross icons for white
        // ones and whitening both texts; other colour names are ignored.
        if (color != null && !color.isEmpty()) {
            if (color.equals("white")) {
                goBack.setImageResource(R.drawable.arrow_left_white);
                iconMenu.setImageResource(R.drawable.icon_cross_white);
                titleName.setTextColor(Color.parseColor("#ffffff"));
                textMenu.setTextColor(Color.parseColor("#ffffff"));
            }
        }
        if (backgroundColor != null && !backgroundColor.isEmpty()) {
            // Color.parseColor throws IllegalArgumentException for strings it does not recognise,
            // so backgroundColor must be a hex code or a colour name it knows.
            toolbarBox.setBackgroundColor(Color.parseColor(backgroundColor));
        }
    }

    /**
     * 设置标题
     *
     * @param title 标题内容
     */
    public void setTitle(String title) {
        titleName.setText(title);
    }

    /**
     * 设置标题
     *
     * @param title   标题内容
     * @param gravity 标题位置
     */
    public void setTitle(String title, int gravity) {
        titleName.setText(title);
        titleName.setGravity(gravity);
        //如果标题在左侧，去掉内边距
        if (gravity == Gravity.LEFT) {
            titleName.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * 设置菜单文字，不支持图标
     *
     * @param textContent 菜单文字
     */
    public void setMenu(String textContent) {
        // Text and icon menus exclude each other; the toolbar handles the tap itself and reports
        // position 0.
        iconMenu.setVisibility(GONE);
        textMenu.setVisibility(VISIBLE);
        textMenu.setText(textContent);
        textMenu.setOnClickListener(this);
    }

    /**
     * 设置单一图标
     *
     * @param iconRes 图标资源地址
     */
    public void setMenu(int iconRes) {
        // Routes icon taps back through onClick, replacing any popup listener that a list setMenu
        // call installed.
        textMenu.setVisibility(GONE);
        iconMenu.setVisibility(VISIBLE);
        iconMenu.setImageResource(iconRes);
        iconMenu.setOnClickListener(this);
    }

    /**
     * 设置多个下拉图标，水平偏移量默认为0
     *
     * @param menuTitles 菜单列表
     */
    public void setMenu(List<String> menuTitles) {
        // A null or empty list leaves the current menu untouched.
        if (menuTitles != null && menuTitles.size() > 0) {
            menuSize = menuTitles.size();
            if (menuWindow != null) {
                // A popup still on screen is closed before its reference is dropped, and clearing
                // it forces the next tap to rebuild it with the new labels.
                menuWindow.dismiss();
                menuWindow = null;
            }
            // The offset is negated below, so the popup is pulled up by 14dp to overlap the
            // toolbar, with no horizontal shift.
            final int yOff = Function.dpToPx(mContext, 14);
            textMenu.setVisibility(GONE);
            iconMenu.setVisibility(VISIBLE);
            iconMenu.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    showMenuWindow(view, menuTitles, 0, -yOff);
                }
            });
        }
    }

    /**
     * 设置多个下拉图标，可以设定偏移量
     *
     * @param menuTitles 菜单列表
     * @param xDp        水平偏移
     * @param yDp        垂直偏移
     */
    public void setMenu(List<String> menuTitles, int xDp, int yDp) {
        if (menuTitles != null && menuTitles.size() > 0) {
            menuSize = menuTitles.size();
            if (menuWindow != null) {
                menuWindow.dismiss();
                menuWindow = null;
            }
            // Both offsets are converted from dp to pixels once here; as in the default overload,
            // yDp is negated, so a positive value raises the popup.
            final int xOff = Function.dpToPx(mContext, xDp);
            final int yOff = Function.dpToPx(mContext, yDp);
            textMenu.setVisibility(GONE);
            iconMenu.setVisibility(VISIBLE);
            iconMenu.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    showMenuWindow(view, menuTitles, xOff, -yOff);
                }
            });
        }
    }

    //图标下拉弹出选项
    private void showMenuWindow(View view, List<String> menu, int xOff, int yOff) {
        // The popup is built on the first click after each setMenu call with a list, so its
        // labels always match menuSize.
        if (menuWindow == null) {
            View contentView = View.inflate(mContext, R.layout.popup_menu_item, null);
            RelativeLayout itemBox1 = (RelativeLayout) contentView.findViewById(R.id.itemBox1);
            RelativeLayout itemBox2 = (RelativeLayout) contentView.findViewById(R.id.itemBox2);
            RelativeLayout itemBox3 = (RelativeLayout) contentView.findViewById(R.id.itemBox3);
            RelativeLayout itemBox4 = (RelativeLayout) contentView.findViewById(R.id.itemBox4);
            RelativeLayout itemBox5 = (RelativeLayout) contentView.findViewById(R.id.itemBox5);
            TextView itemTitle1 = (TextView) contentView.findViewById(R.id.itemTitle1);
            TextView itemTitle2 = (TextView) contentView.findViewById(R.id.itemTitle2);
            TextView itemTitle3 = (TextView) contentView.findViewById(R.id.itemTitle3);
            TextView itemTitle4 = (TextView) contentView.findViewById(R.id.itemTitle4);
            TextView itemTitle5 = (TextView) contentView.findViewById(R.id.itemTitle5);
            itemBox1.setOnClickListener(this);
            itemBox2.setOnClickListener(this);
            itemBox3.setOnClickListener(this);
            itemBox4.setOnClickListener(this);
            itemBox5.setOnClickListener(this);
            // For one to five titles, the last title goes into box 5 and the others into boxes 1
            // upward. For example, three titles fill boxes 1, 2 and 5, and a tap on box 5 reports
            // menuSize - 1 = 2. Lists longer than five match no case, so no labels are set.
            switch (menu.size()) {
                case 5:
                    itemBox1.setVisibility(VISIBLE);
                    itemBox2.setVisibility(VISIBLE);
                    itemBox3.setVisibility(VISIBLE);
                    itemBox4.setVisibility(VISIBLE);
                    itemTitle1.setText(menu.get(0));
                    itemTitle2.setText(menu.get(1));
                    itemTitle3.setText(menu.get(2));
                    itemTitle4.setText(menu.get(3));
                    itemTitle5.setText(menu.get(4));
                    break;
                case 4:
                    itemBox1.setVisibility(VISIBLE);
                    itemBox2.setVisibility(VISIBLE);
                    itemBox3.setVisibility(VISIBLE);
                    itemTitle1.setText(menu.get(0));
                    itemTitle2.setText(menu.get(1));
                    itemTitle3.setText(menu.get(2));
                    itemTitle5.setText(menu.get(3));
                    break;
                case 3:
                    itemBox1.setVisibility(VISIBLE);
                    itemBox2.setVisibility(VISIBLE);
                    itemTitle1.setText(menu.get(0));
                    itemTitle2.setText(menu.get(1));
                    itemTitle5.setText(menu.get(2));
                    break;
                case 2:
                    itemBox1.setVisibility(VISIBLE);
                    itemTitle1.setText(menu.get(0));
                    itemTitle5.setText(menu.get(1));
                    break;
                case 1:
                    itemTitle5.setText(menu.get(0));
                    break;
            }
            // The true argument makes the popup focusable, so it takes input while shown.
            menuWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        }
        // Tapping the icon toggles the popup: a second tap while it shows closes it.
        if (menuWindow.isShowing()) {
            menuWindow.dismiss();
        } else {
            menuWindow.showAsDropDown(view, xOff, yOff);
        }
    }

    /**
     * Receives the zero-based position of the chosen entry.
     */
    public interface MenuItemClickListener {
        void menuItemClick(int position);
    }

    public void setMenuItemClickListener(MenuItemClickListener menuItemClickListener) {
        this.menuItemClickListener = menuItemClickListener;
    }

    @Override
    public void onClick(View view) {
        // Popup boxes close the popup before reporting, while the back arrow finishes the activity
        // without consulting the listener.
        switch (view.getId()) {
            case R.id.goBack:
                ((Activity) mContext).finish();
                break;
            case R.id.iconMenu:
            case R.id.textMenu:
                // Without a listener, a menu tap has no effect beyond closing the popup.
                if (menuItemClickListener != null) {
                    menuItemClickListener.menuItemClick(0);
                }
                break;
            case R.id.itemBox1:
                menuWindow.dismiss();
                if (menuItemClickListener != null) {
                    menuItemClickListener.menuItemClick(0);
                }
                break;
            case R.id.itemBox2:
                menuWindow.dismiss();
                if (menuItemClickListener != null) {
                    menuItemClickListener.menuItemClick(1);
                }
                break;
            case R.id.itemBox3:
                menuWindow.dismiss();
                if (menuItemClickListener != null) {
                    menuItemClickListener.menuItemClick(2);
                }
                break;
            case R.id.itemBox4:
                menuWindow.dismiss();
                if (menuItemClickListener != null) {
                    menuItemClickListener.menuItemClick(3);
                }
                break;
            case R.id.itemBox5:
                menuWindow.dismiss();
                if (menuItemClickListener != null) {
                    // For lists of one to five titles, box 5 holds the last one, so it maps to the
                    // final position rather than to 4.
                    menuItemClickListener.menuItemClick(menuSize - 1);
                }
                break;
        }
    }

}
