/*
 * Non-cancelable dialog fragment that shows a title, content text and a confirm button, loading
 * its layout, style and view ids by name at runtime. The texts travel in the arguments bundle, so
 * they survive recreation, but the listener is a plain field set by newInstance. The confirm
 * button calls openSettings and the close icon calls close, and each then dismisses.
 */
package d.f.a.permission;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.util2.WindowUtils;

public class PermissionDialog extends DialogFragment {

    public static final String TAG = PermissionDialog.class.getSimpleName();
    private DialogListener listener;

    /**
     * The bundle keys title, content and confirm must match the keys read in onViewCreated.
     */
    public static PermissionDialog newInstance(String title, String content, String confirm, DialogListener listener) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("content", content);
        bundle.putString("confirm", confirm);
        PermissionDialog dialog = new PermissionDialog();
        dialog.setArguments(bundle);
        dialog.setListener(listener);
        return dialog;
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style id is resolved by name, so the activity must be attached here.
        setStyle(DialogFragment.STYLE_NORMAL, ResourceUtil.getStyleId(getActivity(), "tds_common_permission_dialog"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "tds_common_permission_forward_setting"), container, false);
    }

    @Override
    public void onStart() {
        // Outside touches and cancel don't close the dialog, and the key listener below also
        // swallows Back, so only the two buttons dismiss it.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Returning true consumes Back; other keys return false so normal handling
                    // continues.
                    return true;
                }
                return false;
            }
        });

        // super.onStart is where DialogFragment shows the dialog, so enterFullScreen runs on the
        // window before it appears and the other two calls run after.
        WindowUtils.enterFullScreen(getDialog().getWindow());
        super.onStart();
        WindowUtils.enableImmersiveMode(getDialog().getWindow());
        WindowUtils.exitFullScreen(getDialog().getWindow());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments or an attached activity, neither the texts nor the resource ids can be
        // read, so the dialog closes at once.
        if (bundle == null || getActivity() == null) {
            dismiss();
            return;
        }

        // The layout must contain these ids; a name that is not found resolves to 0.
        TextView tvTitle = view.findViewById(ResourceUtil.getViewId(getActivity(), "tv_permission_title"));
        TextView tvContent = view.findViewById(ResourceUtil.getViewId(getActivity(), "tv_permission_content"));
        TextView tvSetting = view.findViewById(ResourceUtil.getViewId(getActivity(), "tv_permission_setting"));

        tvTitle.setText(bundle.getString("title"));
        tvContent.setText(bundle.getString("content"));
        tvSetting.setText(bundle.getString("confirm"));

        tvSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called before the dialog dismisses. A dialog recreated by the
                // system has none: its request went with the old activity, so it only closes.
                if (listener != null) {
                    listener.openSettings();
                }
                dismiss();
            }
        });

        // The close icon mirrors the confirm button but calls close, which in PermissionHandler
        // reports a result with allGranted false.
        view.findViewById(ResourceUtil.getViewId(getActivity(), "iv_permission_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.close();
                }
                dismiss();
            }
        });
    }

}
