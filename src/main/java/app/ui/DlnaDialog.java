/*
 * Alert dialog that lists Channel items through a DlnaShowAdapter, with a select-all checkbox and
 * label kept in step with the adapter's selection and an optional select-mode panel. Setters
 * return the dialog so callers can chain them before show. show first registers an OnShowListener
 * that replaces the click handling of the three standard buttons. Each button then runs its
 * ActionCallback and dismisses only when dismissOnAction is set, and none reacts while selectMode
 * is on. The close button leaves dismissal to dismissCallback.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import app.dlna.ui.DlnaShowAdapter;
import app.model.Channel;

import com.torvabex.kdziyuan.R;

import java.util.ArrayList;
import java.util.List;

public class DlnaDialog extends AlertDialog {
    /**
     * This list instance is handed to the adapter in the constructor; setItems and addItem change
     * it in place rather than assigning a new list.
     */
    public List<Channel> items = new ArrayList<>();
    public Context context;
    public CheckBox selectAllCheckBox;
    public TextView selectAllText;
    public DlnaShowAdapter adapter;
    public ImageButton closeButton;
    public LinearLayout selectModeLayout;
    public RecyclerView recyclerView;
    // 选择模式
    public boolean selectMode = false;

    public DlnaDialog(@NonNull Context context) {
        super(context, R.style.MyAlertDialogStyle);
        this.context = context;

        // Inflated without a parent and installed with setView before its child views are looked
        // up.
        View mView = View.inflate(context, R.layout.item_dlna_dialog, null);
        super.setView(mView);
        selectAllText = mView.findViewById(R.id.idd_all);
        selectAllCheckBox = mView.findViewById(R.id.idd_checkbox);
        closeButton = mView.findViewById(R.id.idd_close_btn_dlna);
        recyclerView = mView.findViewById(R.id.idd_list);
        adapter = new DlnaShowAdapter(context, items);
        //依赖于用户状态 	用户选择全选 改变Adapter 的列表选择状态
        //依赖于Adapter 的列表选择状态 	用户手动单个选择/取消选择 实时更新全选复选框状态
        recyclerView.setAdapter(adapter);
        selectModeLayout = mView.findViewById(R.id.caching_dlna);
        initListeners();
    }

    private void initListeners() {

        selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isPressed is true only during a user touch, so the programmatic setChecked calls
                // from the label and from onSelectionChanged do not re-enter selectAll.
                if (buttonView.isPressed()) {
                    adapter.selectAll(isChecked);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        selectAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A programmatic toggle does not pass the isPressed check above, so the label
                // applies selectAll itself.
                selectAllCheckBox.setChecked(!selectAllCheckBox.isChecked());
                adapter.selectAll(selectAllCheckBox.isChecked());
                adapter.notifyDataSetChanged();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissCallback.onAction();
            }
        });
        // The adapter reports whether every item is selected after single toggles; the setChecked
        // here is filtered out by the isPressed check.
        adapter.setSelectionListener(new DlnaShowAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged(boolean allSelected) {
                selectAllCheckBox.setChecked(allSelected);
            }
        });
    }

    @Override
    public void show() {
        // Must run before super.show so the OnShowListener is in place when the dialog first
        // appears.
        attachButtonListeners();
        super.show();
    }

    public DlnaDialog setItems(List<Channel> items) {
        // The list is cleared and refilled rather than replaced so the reference given to the
        // adapter stays the same; the adapter then recomputes its selection state.
        this.items.clear();
        this.items.addAll(items);
        adapter.updateSelectionState();
        return this;
    }

    public DlnaDialog setItemSelected(int index, boolean selected) {
        // Updates the item's flag and has the adapter toggle that position; index must be within
        // items.
        this.items.get(index).setFlag(selected);
        adapter.toggleItem(index);
        return this;
    }

    public interface ActionCallback {
        void onAction();
    }

    // 功能按钮相关变量
    public ActionCallback positiveCallback = null;
    public ActionCallback negativeCallback = null;
    public ActionCallback neutralCallback = null;
    public ActionCallback dismissCallback = null;

    public DlnaDialog setDismissCallback(ActionCallback callback) {
        this.dismissCallback = callback;
        return this;
    }

    public DlnaDialog addItem(Channel item) {
        this.items.add(item);
        adapter.updateSelectionState();
        return this;
    }

    /**
     * A true argument puts the adapter in single mode and hides and disables both select-all
     * controls; false shows and enables them.
     */
    public DlnaDialog setAllSelected(boolean singleMode) {
        adapter.setSingleMode(singleMode);
        selectAllText.setEnabled(!singleMode);
        selectAllText.setVisibility(singleMode ? View.GONE : View.VISIBLE);
        selectAllCheckBox.setEnabled(!singleMode);
        selectAllCheckBox.setVisibility(singleMode ? View.GONE : View.VISIBLE);
        return this;
    }

    public DlnaDialog setPositiveButton(String text, ActionCallback callback) {
        // Registering with a null listener only makes the button appear; its real click behaviour
        // is attached in onShow.
        super.setButton(BUTTON_POSITIVE, text, (OnClickListener) null);
        this.positiveCallback = callback;
        return this;
    }

    public DlnaDialog setNegativeButton(String text, ActionCallback callback) {
        super.setButton(BUTTON_NEGATIVE, text, (OnClickListener) null);
        this.negativeCallback = callback;
        return this;
    }

    public DlnaDialog setNeutralButton(String text, ActionCallback callback) {
        super.setButton(BUTTON_NEUTRAL, text, (OnClickListener) null);
        this.neutralCallback = callback;
        return this;
    }

    /**
     * 执行完按钮预定义功能后 是否让对话框消失
     */
    public boolean dismissOnAction = true;

    public DlnaDialog setDismissOnAction(boolean dismissOnAction) {
        this.dismissOnAction = dismissOnAction;
        return this;
    }

    /**
     * 按钮功能设置函数需要在show方法前调用
     */

    public DlnaDialog attachButtonListeners() {
        // 获取AlertDialog的默认按钮
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // 设置肯定按钮的点击事件
                getButton(BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectMode)
                            return;
                        positiveCallback.onAction();
                        // dismissOnAction decides whether the dialog closes after the callback;
                        // the same rule applies to all three buttons.
                        if (dismissOnAction) {
                            dismiss();
                        }

                    }
                });
                getButton(BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectMode)
                            return;
                        negativeCallback.onAction();
                        if (dismissOnAction) {
                            dismiss();
                        }
                    }
                });
                getButton(BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectMode)
                            return;
                        neutralCallback.onAction();
                        if (dismissOnAction) {
                            dismiss();
                        }

                    }
                });
            }

        });

        return this;
    }

    /**
     * Clearing selectMode lets the standard buttons react to clicks again.
     */
    public DlnaDialog hideSelectMode() {
        selectMode = false;
        selectModeLayout.setVisibility(View.GONE);
        return this;
    }

    public DlnaDialog showSelectMode() {
        selectMode = true;
        selectModeLayout.setVisibility(View.VISIBLE);
        return this;
    }

    public List<Channel> getSelectedItems() {
        // Delegates to the adapter, which tracks the selection.
        return adapter.getSelectedItems();
    }

    public boolean isSelectMode() {
        return selectMode;
    }

}
