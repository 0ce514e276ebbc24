/*
 * Supplies the quote views for a flipper, one string per position, and gives each bound view a
 * random text color and a slide-in animation. getView reuses an inflated row through a Holder kept
 * in the view's tag. It compares the requested position with the static pos, the last position
 * bound, to pick the slide direction. Because pos is static, every adapter instance shares it, so
 * a newly created adapter starts from the previous one's last position.
 */
package com.evratix.manchimatalu;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Random;

class FlipperAdapter extends BaseAdapter {
    private final LayoutInflater inflater ;
    private String[] quotes;
    private static int pos = 0;

    FlipperAdapter(Context context, String[] quotes) {
        this.quotes = quotes;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return quotes.length;
    }

    @Override
    public Object getItem(int position) {
        return quotes[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Only a fresh view is inflated and given a Holder; recycled views carry their Holder in
        // the tag, so the findViewById lookup runs once per view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.flipper_item, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        final String quote = quotes[position];
        int i, color;

        // One random number picks both the color and the interpolator; its sign is dropped so the
        // remainder below falls in 0 to 4.
        Random r = new Random();
        i = r.nextInt();
        if (i < 0) {
            i = i * -1;
        }

        switch (i % 5) {
            case 0:
                color = Color.parseColor("#00ff00");
                break;
            case 1:
                color = Color.parseColor("#00ffff");
                break;
            case 2:
                color = Color.parseColor("#fcfcfc");
                break;
            case 3:
                color = Color.parseColor("#f0d070");
                break;
            case 4:
                color = Color.parseColor("#ffff00");
                break;
            default:
                color = Color.parseColor("#00ff00");
        }

        // Slide in from the side the user is moving towards
        ObjectAnimator anim = position > pos ?
                ObjectAnimator.ofFloat(holder.view(), "translationX", 100, 70, -30, 10, 0) :
                ObjectAnimator.ofFloat(holder.view(), "translationX", -100, -70, 30, -10, 0) ;

        // Folding i % 5 into three cases ties the interpolator to the color: remainders 0 and 3
        // overshoot, 1 and 4 accelerate then decelerate, and 2 bounces. For example, i = 17 gives
        // 2, so the third color with a bounce.
        switch (i % 5 % 3) {
            case 0:
                anim.setInterpolator(new AnticipateOvershootInterpolator());
                break;
            case 1:
                anim.setInterpolator(new AccelerateDecelerateInterpolator());
                break;
            default:
                anim.setInterpolator(new BounceInterpolator());
                break;
        }
        anim.setDuration(700);
        anim.start();
        holder.color(color);
        holder.text("\n" + quote);
        // Stored only after the direction is chosen, so the comparison above used the previous
        // position.
        pos = position;
        return convertView;
    }

    private class Holder {
        TextView quoteView ;
        Holder (View view) {
            quoteView = view.findViewById(R.id.item_tv);
        }

        void color(int color) {
            quoteView.setTextColor(color);
        }

        void text(String text) {
            quoteView.setText(text);
        }

        TextView view () {
            return quoteView;
        }
    }
}
