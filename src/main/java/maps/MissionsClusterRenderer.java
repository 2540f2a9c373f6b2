/*
 * Draws mission markers on a Google map through the clustering library, turning each single item
 * or group of items into a bitmap icon made from an inflated TextView. A lone item shows its first
 * mission's reward on a pin tinted with that mission's pin colour, or a mission count on a black
 * pin when several missions share the spot. A cluster shows the total number of missions inside
 * it. After each marker is rendered, the item or cluster behind it is stored in the caller's map
 * under the marker position.
 */
package maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.solnovel.R;

import java.util.HashMap;

import models.Mission;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;

public class MissionsClusterRenderer extends DefaultClusterRenderer<MissionsClusterItem> {

    /**
     * Reused for every icon: each render step sets its content view, sets a transparent
     * background, then calls makeIcon.
     */
    private IconGenerator iconGenerator;
    /**
     * Black-pin count label shared by all single items holding several missions; its text is
     * overwritten for each such item, and only the bitmap made from it is kept.
     */
    private final TextView tvAnyWhereClusterItem;
    private Context context;
    /**
     * Caller-supplied map from marker position to the MissionsClusterItem or Cluster drawn there;
     * this class only writes to it.
     */
    private HashMap<LatLng, Object> missionsMarkers;
    /**
     * One view reused for every cluster icon, with its text replaced on each call.
     */
    private final View view;
    private final View anywhereView;

    public MissionsClusterRenderer(Context context, GoogleMap map, ClusterManager clusterManager, HashMap<LatLng, Object> missionsMarkers) {
        super(context, map, clusterManager);
        iconGenerator = new IconGenerator(context);
        this.context = context;
        this.missionsMarkers = missionsMarkers;
        view = LayoutInflater.from(context).inflate(R.layout.list_item_missions_cluster, null, false);
        // Inflated a second time so the black-pin label never shares background or text settings
        // with the cluster view.
        anywhereView = LayoutInflater.from(context).inflate(R.layout.list_item_missions_cluster, null, false);
        // The cast works only because the root of this layout is itself a TextView.
        tvAnyWhereClusterItem = (TextView) anywhereView;
        tvAnyWhereClusterItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
        tvAnyWhereClusterItem.setTextColor(context.getResources().getColor(R.color.white));
        tvAnyWhereClusterItem.setBackgroundResource(R.drawable.blackpin);
        tvAnyWhereClusterItem.setTypeface(UIUtils.getTypeface(context, TSTypeface.BOLD));
    }

    @Override
    protected void onBeforeClusterItemRendered(MissionsClusterItem item, MarkerOptions markerOptions) {
        // A fresh view for each item, because its background may be replaced by a tinted bitmap
        // that must not carry over to the next item.
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_missions_cluster, null, false);
        TextView tvClusterItem = (TextView) view;
        tvClusterItem.setTextColor(context.getResources().getColor(R.color.white));
        tvClusterItem.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));

        // More than one mission at a single spot shows their count on the black-pin label instead
        // of reward details; three missions give "3".
        if (item.getMissions() != null && item.getMissions().size() > 1) {
            tvAnyWhereClusterItem.setText("" + item.getMissions().size());
            tvClusterItem = tvAnyWhereClusterItem;
        } else {
            // Assumes the layout background is a BitmapDrawable, whose bitmap is the source for
            // tinting.
            BitmapDrawable background = (BitmapDrawable) tvClusterItem.getBackground();
            // Tints only when the first mission has a non-empty pin colour; otherwise the layout's
            // default pin stays.
            if (item.getMissions() != null && item.getMissions().size() > 0 && item.getMissions().get(0) != null && item.getMissions().get(0).getPinColor() != null && !item.getMissions().get(0).getPinColor().isEmpty()) {
                Bitmap bmpResult = UIUtils.changeBitmapTintColor(background.getBitmap(), item.getMissions().get(0).getPinColor());
                tvClusterItem.setBackground(new BitmapDrawable(context.getResources(), bmpResult));
            }
            if (item != null && item.getMissions() != null && item.getMissions().size() > 0 && item.getMissions().get(0).getReward() != null) {
                String type = item.getMissions().get(0).getReward().getType();
                String s;
                // Reward types "3" and "4" show only the reward text at the layout's size; any
                // other type shows value over text at 10sp, so value 50 with text "pts" becomes
                // the two lines "50" and "pts".
                if (type.equals("3") || type.equals("4")) {
                    s = item.getMissions().get(0).getReward().getText();
                } else {
                    tvClusterItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
                    s = item.getMissions().get(0).getReward().getValue() + "\n" +
                            item.getMissions().get(0).getReward().getText();
                }
                tvClusterItem.setText(s);
            }
        }
        iconGenerator.setContentView(tvClusterItem);
        // A transparent background stops IconGenerator from drawing its default bubble around the
        // custom pin.
        iconGenerator.setBackground(context.getResources().getDrawable(android.R.color.transparent));
        // The bitmap is captured now, so later edits to the reused views do not change this
        // marker.
        Bitmap icon = iconGenerator.makeIcon();
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
    }

    @Override
    protected void onBeforeClusterRendered(Cluster<MissionsClusterItem> cluster, MarkerOptions markerOptions) {
        TextView tvClusterItem = (TextView) view;
        tvClusterItem.setTextColor(context.getResources().getColor(R.color.white));
        // Adds up the missions of every item and skips null lists; items holding 2 and 3 missions
        // give the label "5".
        int size = 0;
        for (MissionsClusterItem item : cluster.getItems()) {
            if (item.getMissions() != null) size += item.getMissions().size();
        }
        tvClusterItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f);
        tvClusterItem.setText(String.valueOf(size));

        iconGenerator.setContentView(view);
        iconGenerator.setBackground(context.getResources().getDrawable(android.R.color.transparent));
        Bitmap icon = iconGenerator.makeIcon();
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
    }

    @Override
    public MissionsClusterItem getClusterItem(Marker marker) {
        // Delegates unchanged to find the item behind a marker.
        return super.getClusterItem(marker);
    }

    @Override
    protected void onClusterItemRendered(MissionsClusterItem clusterItem, Marker marker) {
        super.onClusterItemRendered(clusterItem, marker);
        // The item is recorded under its own position only after its marker exists.
        missionsMarkers.put(clusterItem.getPosition(), clusterItem);
    }

    @Override
    protected void onClusterRendered(Cluster<MissionsClusterItem> cluster, Marker marker) {
        super.onClusterRendered(cluster, marker);
        // After these two steps the cluster marker's position maps to the cluster; entries stored
        // earlier for its member items under their own positions remain.
        missionsMarkers.remove(marker.getPosition());
        missionsMarkers.put(marker.getPosition(), cluster);
    }

    @Override
    protected boolean shouldRenderAsCluster(Cluster<MissionsClusterItem> cluster) {
        // Any group of two or more items is drawn as one cluster, so a single item always keeps
        // its own marker.
        return cluster.getSize() > 1;
    }
}
