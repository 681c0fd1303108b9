/*
 * Shows a list of MenuFunctionInfo entries as helper-menu rows, each with a label, an icon loaded
 * through Glide and an optional red-point badge. The row layout and its view ids are looked up by
 * string name through ResourceUtils at runtime. The label starts as the item's chosen-language
 * name and is swapped for the entry matching the SDK language when one exists. Clicks go to the
 * listener, but only if it was set before the row was bound, and each click is reported to
 * RiverDataMonitor before it is forwarded.
 */
package com.lanrato.riversdk.global.floatview.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo;
import com.lanrato.riversdk.core.model.SdkInfo;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.global.floatview.listener.ItemClickListener;

import java.util.List;
import java.util.Map;

public class GameHelperAdapter extends RecyclerView.Adapter<GameHelperAdapter.GameHelperHolder> {

    private Context mContext;
    /**
     * The caller's list is kept by reference, not copied, so item count and binding always read
     * the current list; the caller must notify the adapter after changing it.
     */
    private List<MenuFunctionInfo> mData;
    private ItemClickListener<MenuFunctionInfo> mListener;

    public GameHelperAdapter(Context context, List<MenuFunctionInfo> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * A row bound while no listener is set gets no click handler until it is rebound, so set this
     * before the list is shown.
     */
    public void setOnItemClickLisnter(ItemClickListener<MenuFunctionInfo> listener) {
        mListener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull final GameHelperHolder holder, int position) {
        final MenuFunctionInfo info = mData.get(holder.getAdapterPosition());
        // This is the fallback label. It is replaced below only when the language map has a
        // non-empty entry for the SDK language. For example, with language "en" and map {en:
        // "Support"} the row shows "Support", while a missing or empty entry keeps this text.
        holder.tvFunctionName.setText(info.getFUNCTION_LANG_NAME_CHOOSE());

        // 找到语言，如英文，繁体对应的 FUNCTION_LANG_NAME
        Map<String, String> langNameMap = info.getFUNCTION_LANG_NAME();
        if (langNameMap != null) {
            // 根据语言找到对应的FUNCTION_LANG_NAME数据
            String functionLangName = langNameMap.get(SdkInfo.getInstance().getLanguage());
            if (!TextUtils.isEmpty(functionLangName)) {
                holder.tvFunctionName.setText(functionLangName);
            }
        }
        // 是否显示红点，1为显示
        if ("1".equals(info.getHAS_RED_POINT())) {
            holder.ivRedPoint.setVisibility(View.VISIBLE);
        } else {
            holder.ivRedPoint.setVisibility(View.GONE);
        }
        // 功能按钮图标，占位图使用 g1_sdk_game_helper_item_bg
        String icon = info.getFUNCTION_ICON();
        if (!TextUtils.isEmpty(icon)) {
            // The placeholder drawable is found by name and shown while the icon URL loads.
            Drawable placeholder = mContext.getResources().getDrawable(ResourceUtils.getDrawableId(mContext, "g1_sdk_game_helper_item_bg"));
            RequestOptions requestOptions = new RequestOptions().placeholder(placeholder);
            Glide.with(mContext).load(icon).apply(requestOptions).into(holder.ivFunctionLogo);
        } else {
            // Clearing the pending Glide request and the drawable stops a recycled row from
            // showing the previous item's icon or receiving its late load.
            Glide.with(mContext).clear(holder.ivFunctionLogo);
            holder.ivFunctionLogo.setImageDrawable(null);
        }
        if (mListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RiverDataMonitor.getInstance().trackViewClick(this, v);
                    // The position is read again at click time, so it reflects moves since
                    // binding, while info is the item captured when the row was bound.
                    mListener.onItemClick(holder.itemView, info, holder.getAdapterPosition());
                }
            });
        }
    }

    @Override
    public GameHelperHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; parent still supplies
        // the layout params.
        View view = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "g1_sdk_game_helper_item"), parent, false);
        return new GameHelperHolder(mContext, view);
    }

    public static class GameHelperHolder extends RecyclerView.ViewHolder {
        TextView tvFunctionName;
        ImageView ivFunctionLogo;
        ImageView ivRedPoint;

        public GameHelperHolder(Context context, @NonNull View itemView) {
            super(itemView);
            // View ids are resolved from their resource names through the given context, not from
            // generated constants.
            tvFunctionName = (TextView) itemView.findViewById(ResourceUtils.getResourceId(context, "tv_funciton_name"));
            ivFunctionLogo = (ImageView) itemView.findViewById(ResourceUtils.getResourceId(context, "iv_function_logo"));
            ivRedPoint = (ImageView) itemView.findViewById(ResourceUtils.getResourceId(context, "iv_red_point"));
        }

    }
}
