package my.cyh.dota2baby.base;

import android.support.v4.app.DialogFragment;

/**
 * 所有对话框Fragment的基类
 */
public class BaseDialogFragment extends DialogFragment {
}
