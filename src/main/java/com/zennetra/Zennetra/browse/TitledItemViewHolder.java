/*
 * Holds a list row's view through ItemViewHolder, plus a title and a position that callers set
 * after construction; the class has no getters, so both values stay inside this holder.
 */
package com.zennetra.Zennetra.browse;

import android.view.View;

public class TitledItemViewHolder extends ItemViewHolder {

    /*
    ***************************************************************************************************
    ------------------------------------------VARIABLES------------------------------------------------
    ***************************************************************************************************
    */
    private String title;
    private int position;

    /**
     * Passes the row view straight to ItemViewHolder; title and position stay null and 0 until
     * their setters run.
     */
    public TitledItemViewHolder(View itemView) {
        super(itemView);
    }

    /*
   ***************************************************************************************************
   --------------------------------------GETTERS AND SETTERS------------------------------------------
   ***************************************************************************************************
   */
    public void setPosition(int position) {
        this.position = position;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
