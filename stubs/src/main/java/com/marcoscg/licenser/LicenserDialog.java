// Stand-in for com.marcoscg.licenser.LicenserDialog (marcoscgdev Licenser, not served): a plain
// AlertDialog that lists each library with its address and licence.
package com.marcoscg.licenser;

import android.app.AlertDialog;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LicenserDialog {
    private final Context context;
    private final int theme;
    private String title;
    private final List<Library> libraries = new ArrayList<>();

    public LicenserDialog(Context context, int theme) {
        this.context = context;
        this.theme = theme;
    }

    public LicenserDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public LicenserDialog setLibrary(Library library) {
        libraries.add(library);
        return this;
    }

    public AlertDialog show() {
        StringBuilder text = new StringBuilder();
        for (Library library : libraries) {
            if (text.length() > 0) text.append("\n\n");
            text.append(library.getTitle()).append('\n').append(library.getUrl()).append('\n')
                    .append(library.getLicense().getTitle());
        }
        return new AlertDialog.Builder(context, theme).setTitle(title).setMessage(text)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
