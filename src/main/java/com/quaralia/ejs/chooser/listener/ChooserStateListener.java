/*
 * Callbacks for a chooser's prepare and finish; the adapter stubs onPrepare, leaving only
 * onFinish.
 */
package com.quaralia.ejs.chooser.listener;

public interface ChooserStateListener
{
    void onPrepare();

   void onFinish();

    abstract class ChooserStateAdapter implements  ChooserStateListener
    {
        @Override
        public void onPrepare()
        {

        }
    }
}
