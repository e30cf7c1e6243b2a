/*
 * Shows one exam question in a WebView by filling an HTML template read from the app's assets with
 * the question content and generated option markup, then talks to the page through JavaScript in
 * both directions. Callers set the content with setContent, build options with showOptions or
 * showJudgment, then call render. setEditable, showAnswer and resetOptions later call page
 * functions through javascript: URLs after a short delay. Page scripts call the JsBridge object to
 * report a chosen option or a tapped image, and those reports reach the OnWebClickListener on the
 * UI thread.
 */
package com.belrefen.tiku.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrefen.common.ui.InnerWebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class QuestionWebView extends InnerWebView {

    /**
     * Both callbacks are posted to the UI thread, so implementations may touch views directly.
     */
    public static interface OnWebClickListener {
        void onOptionSelected(QuestionWebView webView, String option);

        void onImageClick(QuestionWebView webView, String imgSrc);
    }

    /**
     * 选项模板：%1$s 为 single 或 multi，%2$s 为选项状态样式（-1 选中，1 正确，2 错误，3 uright，其他 default），
     * %3$s 为选项值，%4$s 为选项标签，%5$s 为选项内容
     */
    private static final String ITEM_TEMPLATE = "<div class=\"%1$s\"><span class=\"option %2$s\" val=\"%3$s\">%4$s</span> <span class=\"answer\">%5$s</span></div>";

    /**
     * Option i uses entry i as both its val attribute and its visible label, so at most twelve
     * options can be built.
     */
    public static final String[] OPTION_LABELS = {"A", "B", "C", "D", "E", "F",
            "G", "H", "I", "J", "K", "L"};
    public static final String[] ANSWER_TEXTS = {"对", "错"};

    protected String templateHtml;
    /**
     * Starts empty, so a render before any showOptions call inserts no option markup.
     */
    private String optionsHtml = "";
    protected String content;

    private OnWebClickListener clickListener;
    /**
     * Written by the page through JsBridge.onOptionSelected and read back by getUserAnswer.
     */
    private String userAnswer;
    /**
     * 标识题目类型。1 单选，3 判断，其他为多选
     */
    private int questionType;
    private boolean editable;

    public QuestionWebView(Context context) {
        super(context);

        initView(context);
    }

    public QuestionWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public QuestionWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView(context);
    }

    protected void initView(Context context) {

        setWebViewClient(new PageClient());
        setWebChromeClient(new ChromeClient());

        WebSettings settings = getSettings();
        // JavaScript must be on for the JsBridge callbacks and for the javascript: URLs sent by
        // setEditable, showAnswer and resetOptions.
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        // Page scripts reach the JsBridge methods as window.android.
        addJavascriptInterface(new JsBridge(), "android");

        InputStream in = null;
        try {
            in = context.getAssets().open(
                    "template/template.html");
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String line;
            StringBuffer buf = new StringBuffer();
            // Reads the asset line by line and puts a newline after each line; if opening or
            // reading fails, templateHtml stays null.
            while ((line = br.readLine()) != null) {
                buf.append(line).append("\n");
            }
            templateHtml = buf.toString();
        } catch (IOException e) {
            // No - op
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // No - op
                }
            }
        }
    }

    public void setOnWebClickListener(OnWebClickListener clickListener) {

        this.clickListener = clickListener;
    }

    /**
     * Only stores the text; nothing is shown until render is called.
     */
    public QuestionWebView setContent(String content) {

        this.content = content;
        return this;
    }

    /**
     * A true/false question is built as option type 3 with no option list; childstate must hold at
     * least two entries, for the true item and the false item.
     */
    public QuestionWebView showJudgment(boolean editable, int[] childstate) {
        return showOptions(3, editable, null,
                childstate);
    }

    /**
     * Rebuilds optionsHtml from scratch and records the type and editable flag, but does not
     * reload the page, so render must follow.
     */
    public QuestionWebView showOptions(int type, boolean editable,
                                       List<String> options, int[] childstate) {

        questionType = type;
        this.editable = editable;

        StringBuffer buf = new StringBuffer();
        // Type 3 always produces two single-choice items, with values 1 and 0, marks √ and ×, and
        // states childstate[0] and childstate[1].
        if (type == 3) {

            buf.append(
                    String.format(ITEM_TEMPLATE, "single",
                            optionStateClass(childstate[0]), "1", "√",
                            ANSWER_TEXTS[0])).append("\n")
                    .append(String.format(ITEM_TEMPLATE, "single",
                            optionStateClass(childstate[1]), "0", "×",
                            ANSWER_TEXTS[1])).append("\n");
        } else {
            // With a null list no options are built and optionsHtml becomes empty.
            if (options != null) {

                String optionType = null;
                int length = childstate.length;
                // Stops at whichever is shorter, the state array or the option list; for example
                // four states and three options produce items A to C.
                for (int i = 0; i < length; i++) {

                    if (options.size() > i) {
                        String content = options.get(i);
                        // Type 1 marks each item as single choice; any other type marks it as
                        // multi choice.
                        optionType = (type == 1) ? "single"
                                : "multi";
                        String label = OPTION_LABELS[i];
                        buf.append(
                                String.format(ITEM_TEMPLATE, optionType,
                                        optionStateClass(childstate[i]), label,
                                        label, content)).append("\n");
                    } else {
                        break;
                    }
                }
            }
        }
        optionsHtml = buf.toString();

        return this;
    }

    public void render() {

        // Posting defers the load until the view's message queue runs, so render can be called
        // right after construction.
        post(new Runnable() {

            @Override
            public void run() {

                // The template is used as a format string, with the question content as the first
                // argument and the option markup as the second; it therefore requires the template
                // asset to have loaded.
                String html = String.format(templateHtml, content, optionsHtml);
                loadHtml(html);
            }
        });
    }

    public void setEditable(boolean editable) {

        this.editable = editable;
        // The page call is delayed 300 ms, and the flag is read when the runnable runs, so the
        // last value set before then is the one applied.
        postDelayed(new Runnable() {

            @Override
            public void run() {
                // Stored so that PageClient can disable editing again after any later page load.
                disableEditOnLoad = !QuestionWebView.this.editable;
                loadUrl("javascript: setEditable(" + (QuestionWebView.this.editable ? 1 : 0) + ");");

            }

        }, 300);
    }

    /**
     * Maps a state code to the CSS class placed in the %2$s slot of ITEM_TEMPLATE.
     */
    private String optionStateClass(int state) {
        String style;
        switch (state) {
            case -1:
                style = "selected";
                break;
            case 1:
                style = "right";
                break;
            case 2:
                style = "wrong";
                break;
            case 3:
                style = "uright";
                break;
            default:
                style = "default";
        }
        return style;
    }

    public void showAnswer(int[] childstate) {

        // A null or empty array sends nothing to the page.
        if (childstate == null || childstate.length <= 0) {
            return;
        }

        // Builds an array literal with a comma after every entry; for example {-1, 2} gives
        // "[-1,2,]", which JavaScript reads as a two-element array.
        StringBuffer buf = new StringBuffer();
        buf.append('[');
        for (int state : childstate) {
            buf.append(state).append(',');
        }
        buf.append(']');

        final StringBuffer json = buf;
        // The 100 ms delay gives a just-started render time to load the page before the script
        // call.
        postDelayed(new Runnable() {

            @Override
            public void run() {

                loadUrl("javascript: setAnswer(" + json.toString() + ");");
            }
        }, 100);
    }

    public void resetOptions() {

        postDelayed(new Runnable() {

            @Override
            public void run() {

                loadUrl("javascript: resetOption();");
            }
        }, 100);
    }

    public String getUserAnswer() {
        // Null and empty answers both come back as an empty string.
        return TextUtils.isEmpty(userAnswer) ? "" : userAnswer;
    }

    /**
     * Its methods are called by page scripts on a WebView background thread, which is why each
     * callback is posted to the UI thread.
     */
    private class JsBridge {

        @JavascriptInterface
        public void onOptionSelected(final String option) {

            // The answer is recorded even when no listener is set, so getUserAnswer still works.
            userAnswer = option;
            if (clickListener != null) {
                post(new Runnable() {

                    @Override
                    public void run() {

                        clickListener.onOptionSelected(QuestionWebView.this,
                                option);
                    }
                });
            }
        }

        @JavascriptInterface
        public void onImgClick(String src) {

            if (clickListener == null || TextUtils.isEmpty(src)) {
                return;
            }

            String temp = src;
            // Any source starting with http, including https, is passed on unchanged; otherwise it
            // is joined to baseUrl, so "img/a.png" and "/img/a.png" both become baseUrl +
            // "/img/a.png".
            if (!src.startsWith("http")) {
                if (src.startsWith("/")) {
                    temp = baseUrl + src;
                } else {
                    temp = baseUrl + "/" + src;
                }
            }

            final String url = temp;
            post(new Runnable() {
                @Override
                public void run() {

                    clickListener.onImageClick(QuestionWebView.this, url);
                }
            });
        }
    }

    protected class PageClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Returning true stops the WebView from navigating to any link tapped in the question
            // page.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Each finished load resets the page's script state, so editing is switched off again
            // here when setEditable last disabled it.
            if (disableEditOnLoad) {
                loadUrl("javascript: setEditable(0);");
            }
        }

    }

    private class ChromeClient extends WebChromeClient {

        private static final String TAG = "ChromeClient";

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

            // Returning true marks page console messages as handled.
            return true;
        }

    }

    protected boolean disableEditOnLoad = false;
}
