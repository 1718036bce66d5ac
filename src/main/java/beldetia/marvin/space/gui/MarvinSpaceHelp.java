/*
 * Shows help pages in their own window with back and forward history and a find box. A caller
 * drives it through callback: setTitle, then setPPanel, which picks an owner above the given panel
 * and creates a JFrame or JDialog, then showURL, which loads the page, lays out the window and has
 * the parent panel show it. Clicked links on the same host as the page given to showURL load in
 * place and extend the history; others go to BrowserLauncher, after getOnlineVersion may swap an
 * unreadable jar entry for an online copy. historyPos indexes the history vector, and lastIndex
 * tracks where the next find begins.
 */
package beldetia.marvin.space.gui;

import beldetia.edu.stanford.ejalbert.BrowserLauncher;
import beldetia.marvin.util.CallbackIface;
import beldetia.marvin.util.ParentPanelIface;
import beldetia.marvin.version.VersionInfo;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

/**
 * Help browser window with history navigation and text search.
 *
 */

public class MarvinSpaceHelp implements CallbackIface, WindowListener, HyperlinkListener, ActionListener {

    /**
     * Created in setPPanel and used by showURL, message boxes and close handling; stays null when
     * no Frame or Dialog lies above the panel.
     */
    private Window window = null;
    /**
     * The Frame or Dialog found above the panel, used to position the help window.
     */
    private Window parent = null;
    private String title = "";
    private JEditorPane htmlPane;
    /**
     * The page given to showURL; its host decides which clicked links stay in this window.
     */
    private URL url;
    private ParentPanelIface parentPanel;
    private Object runArgs[] = null;
    /**
     * Visited URLs in order; historyPos is the index of the page on screen, and is minus one
     * before the first load.
     */
    private Vector history = new Vector();
    private int historyPos = -1;

    private JPanel searchPanel;
    private JButton searchButton;
    private JButton backButton;
    private JButton fwdButton;
    private JTextField searchText;
    /**
     * Search resumes from here; reset to 0 when the text or the page changes or no further match
     * exists.
     */
    private int lastIndex = 0;
    /**
     * Null at first, so the first search starts from the top of the page.
     */
    private String lastSearch = null;

    public void actionPerformed(ActionEvent ae) {
        String cmd = ae.getActionCommand();
        // The commands match the action commands given to the buttons in createSearchPanel.
        if (cmd.equals("find")) {
            findNext();
        } else if (cmd.equals("forward")) {
            forward();
        } else if (cmd.equals("back")) {
            back();
        }
    }

    public Object callback(String method, Object arg) {
        // The title is read only when setPPanel creates the window, so setTitle must come before
        // setPPanel to take effect.
        if (method.equals("setTitle")) {
            title = (String) arg;

        } else if (method.equals("setPPanel")) {
            setPPanel(arg);
        } else if (method.equals("showURL")) {
            // showURL uses the window and parent panel set up by setPPanel, so that call comes
            // first.
            showURL(arg);
        }

        return null;
    }

    private void setPPanel(Object arg) {
        parentPanel = (ParentPanelIface) arg;

        Frame f = null;
        Dialog d = null;

        Component p = (Component) parentPanel;

        // Climbs the parent chain and stops at the first Frame or Dialog it meets, whichever is
        // nearer.
        while (p != null && f == null && d == null) {
            if (p instanceof Frame) {
                f = (Frame) p;
            } else if (p instanceof Dialog) {
                d = (Dialog) p;
            }

            p = p.getParent();
        }

        parent = (f != null) ? f : d;

        // A Frame parent gets a separate, unowned JFrame with the frame's icon; a Dialog parent
        // gets a JDialog owned by that dialog.
        window = (f != null) ? new JFrame(title) : ((d != null) ? new JDialog(d, title) : null);

        if (f != null) {
            ((Frame) window).setIconImage(f.getIconImage());
        }
    }

    private void showURL(Object arg) {
        // Both the local and the field get the URL, so each showURL call resets the host used for
        // link checks.
        URL u = url = (URL) arg;

        // A new pane is created on each call, and only a page that loaded is put into the history.
        htmlPane = new JEditorPane();
        if (setPage(htmlPane, u)) {
            addHistory(u);
        }


        htmlPane.setEditable(false);
        htmlPane.addHyperlinkListener(this);
        JScrollPane htmlView = new JScrollPane(htmlPane);


        htmlView.setPreferredSize(new Dimension(600, 450));


        GridBagLayout gb = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        createSearchPanel(gb, c);

        // The cast covers the two window kinds setPPanel creates.
        Container contentPane = (window instanceof JFrame) ? ((JFrame) window).getContentPane() : ((JDialog) window).getContentPane();

        // A second layout is made because the first is already the search panel's layout and holds
        // its constraints.
        gb = new GridBagLayout();
        contentPane.setLayout(gb);
        c = new GridBagConstraints();

        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        // Row 0 holds the search bar at the left; row 1 takes all spare space, so the page view
        // grows with the window.
        gb.setConstraints(searchPanel, c);
        contentPane.add(searchPanel);


        c.gridy = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.BOTH;
        gb.setConstraints(htmlView, c);
        contentPane.add(htmlView);


        // pack sizes the window from the 600 by 450 view and the search bar before it is placed
        // relative to the parent and shown.
        window.pack();
        window.addWindowListener(this);

        window.setLocationRelativeTo(parent);

        parentPanel.showWindow(window);

    }

    private void createSearchPanel(GridBagLayout gb, GridBagConstraints c) {

        searchPanel = new JPanel();
        searchPanel.setLayout(gb);

        searchText = new JTextField(25);
        // The constraints object is reused, so fill BOTH, gridy 0 and anchor WEST carry over to
        // all four components unless changed.
        c.fill = GridBagConstraints.BOTH;

        searchButton = new JButton("Find");
        searchButton.setActionCommand("find");
        searchButton.addActionListener(this);

        backButton = new JButton("Back");
        backButton.setActionCommand("back");
        backButton.addActionListener(this);
        // Both navigation buttons start disabled and are enabled as the history grows.
        backButton.setEnabled(false);

        fwdButton = new JButton("Forward");
        fwdButton.setActionCommand("forward");
        fwdButton.addActionListener(this);
        fwdButton.setEnabled(false);

        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;

        c.insets = new Insets(1, 1, 1, 3);
        gb.setConstraints(backButton, c);
        searchPanel.add(backButton);

        c.gridx = 1;
        c.insets = new Insets(1, 1, 1, 5);
        gb.setConstraints(fwdButton, c);
        searchPanel.add(fwdButton);

        c.gridx = 2;
        // Only the text field gets horizontal weight; weightx returns to 0 for the Find button.
        c.weightx = 0.5;
        c.insets = new Insets(1, 1, 5, 3);
        gb.setConstraints(searchText, c);
        searchPanel.add(searchText);

        c.gridx = 3;
        c.weightx = 0.0;
        c.insets = new Insets(1, 1, 1, 1);
        gb.setConstraints(searchButton, c);
        searchPanel.add(searchButton);

        // Equal preferred, minimum and maximum sizes keep the search bar at 400 by 50 whatever the
        // window size.
        Dimension d = new Dimension(400, 50);

        searchPanel.setPreferredSize(d);
        searchPanel.setMinimumSize(d);
        searchPanel.setMaximumSize(d);


    }

    private boolean setPage(JEditorPane pane, URL u) {
        String s = u.toString();
        // The content type is chosen by suffix only for .txt and .html; other URLs keep the pane's
        // current type.
        if (s.endsWith(".txt")) {
            pane.setContentType("text/plain");
        } else if (s.endsWith(".html")) {
            pane.setContentType("text/html");
        }
        // The default cursor is restored because following a link leaves the hand cursor set by
        // the hover handler.
        pane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        // A new page starts the search again at its beginning.
        lastIndex = 0;
        try {
            pane.setPage(u);
        } catch (IOException ex) {
            // On failure, an error page naming the URL is shown in the pane and false is returned,
            // so callers leave the history and buttons unchanged.
            StringBuffer sbuf = new StringBuffer();
            sbuf.append("<html><body>");
            sbuf.append("<font SIZE=\"+2\" COLOR=\"#ff0000\">");
            sbuf.append("Cannot load page ");
            sbuf.append(u.toString());
            sbuf.append("</font>");
            sbuf.append("</body></html>");
            pane.setContentType("text/html");
            pane.setText(sbuf.toString());
            return false;
        }
        return true;
    }

    public void windowOpened(WindowEvent ev) {
    }

    public void windowClosing(WindowEvent ev) {
        if (window != null) {
            // Closing is reported to the parent panel, which hides and unregisters the window.
            parentPanel.hideWindow(window);
            parentPanel.unregWindow(window);
        }
    }

    public void windowClosed(WindowEvent ev) {
    }

    public void windowIconified(WindowEvent ev) {
    }

    public void windowDeiconified(WindowEvent ev) {
    }

    public void windowActivated(WindowEvent ev) {
    }

    public void windowDeactivated(WindowEvent ev) {
    }

    public void hyperlinkUpdate(HyperlinkEvent ev) {
        JEditorPane pane = (JEditorPane) ev.getSource();
        HyperlinkEvent.EventType type = ev.getEventType();
        if (type == HyperlinkEvent.EventType.ACTIVATED) {
            if (ev instanceof HTMLFrameHyperlinkEvent) {
                HTMLDocument doc = (HTMLDocument) pane.getDocument();
                // Links inside HTML frames are loaded into their target frame by the document and
                // are not added to history.
                doc.processHTMLFrameHyperlinkEvent((HTMLFrameHyperlinkEvent) ev);
            } else {
                URL u = ev.getURL();
                // The host of the possibly replaced URL is then compared with that of the page
                // given to showURL.
                u = getOnlineVersion(u);
                // links on the same host stay in the help window, others open in the browser
                if (u.getHost().equals(url.getHost())) {
                    // On success the new page becomes the last history entry, so forward is
                    // disabled and back is enabled.
                    if (setPage(pane, u)) {
                        addHistory(u);
                        backButton.setEnabled(true);
                        fwdButton.setEnabled(false);
                    }
                } else {
                    try {
                        // An opening failure is printed and shown in a message box, and the help
                        // window keeps its page.
                        BrowserLauncher.openURL(u.toString());
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        JOptionPane.showMessageDialog(window, "Cannot open " + u + " in a browser:\n" + ex.getMessage(), "Message", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        } else if (type == HyperlinkEvent.EventType.ENTERED) {
            // Hovering only changes the cursor; setPage resets it to the default on each load.
            pane.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        } else if (type == HyperlinkEvent.EventType.EXITED) {
            pane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    public void addHistory(URL u) {
        // Truncating to the new position drops any forward entries before appending. Example: with
        // A, B, C and historyPos 0 after two backs, visiting D makes historyPos 1, setSize(1)
        // leaves A, and appending gives A, D.
        history.setSize(++historyPos);
        history.addElement(u);
    }

    public void forward() {
        // This relies on the forward button being enabled only when a later entry exists, so
        // historyPos stays within the vector.
        historyPos++;
        setPage(htmlPane, (URL) history.elementAt(historyPos));
        backButton.setEnabled(true);
        // Reaching the last entry disables forward; with three entries, moving from index 1 to 2
        // turns it off.
        if (historyPos == history.size() - 1) {
            fwdButton.setEnabled(false);
        }
    }

    public void back() {
        // Forward is enabled only when back moved, so it never points past the last entry.
        if (historyPos > 0) {
            historyPos--;
            setPage(htmlPane, (URL) history.elementAt(historyPos));
            fwdButton.setEnabled(true);
        }
        // Back is turned off at the first entry, including when it was already there.
        if (historyPos == 0) {
            backButton.setEnabled(false);
        }

    }


    public void findNext() {
        String text = searchText.getText();

        // A changed search text restarts at the top of the page; the same text resumes after the
        // previous match.
        if (!text.equals(lastSearch)) {
            lastIndex = 0;
        }
        lastSearch = text;

        String helptxt = null;
        try {
            // The document's own text is searched, so offsets match positions in the pane and can
            // be passed to select; for HTML this is the rendered text without tags.
            helptxt = htmlPane.getDocument().getText(0, htmlPane.getDocument().getLength());
        } catch (BadLocationException e) {
        }

        // Both sides are lowercased, which makes the search case-insensitive.
        text = text.toLowerCase();
        helptxt = helptxt.toLowerCase();
        int i = helptxt.indexOf(text, lastIndex);

        if (i >= 0) {
            // Example: a three-letter word found at index 40 selects 40 to 43, and the next search
            // starts at 43; an empty search text matches at lastIndex itself and selects nothing.
            lastIndex = i + text.length();
            htmlPane.select(i, lastIndex);

            htmlPane.getCaret().setSelectionVisible(true);
        } else if (i == -1) {
            // Resetting to 0 makes the next Find wrap to the start, as the message tells the user.
            lastIndex = 0;
            JOptionPane.showMessageDialog(window, "No more occurences found.\n" + "Click Find again to restart search at the beginning of the document.", "Message", JOptionPane.INFORMATION_MESSAGE);
            htmlPane.getCaret().setSelectionVisible(false);
        }
    }


    /**
     * Returns the URL itself if it can be read, otherwise an online copy of a page bundled in a jar.
     */
    private static URL getOnlineVersion(URL u) {
        // The version picks the archived online copy that matches this build.
        String version = VersionInfo.MARVIN_VERSION;
        String ustr = u.toString();
        // Only URLs into a local jar file are checked; any other URL is returned as is.
        if (ustr.startsWith("jar:file:")) {
            try {
                // A readable jar entry is used directly; the stream is opened only to test access.
                u.openStream().close();
                return u;
            } catch (IOException e) {
                // Keeps the entry path after the first '!', which is appended to the online
                // locations.
                ustr = ustr.substring(ustr.indexOf("!") + 1);
                URL url = null;
                try {
                    url = new URL("http://www.vendor.example/marvin-archive/" + version + "/marvin" + ustr);
                    // The versioned copy is used only if it can be opened; otherwise the
                    // unversioned location is returned without a check.
                    url.openStream().close();
                    return url;
                } catch (Exception e1) {
                    try {
                        url = new URL("http://www.vendor.example/marvin" + ustr);
                        return url;
                    } catch (MalformedURLException mex) {
                        // Only a malformed address falls back to the original jar URL.
                        return u;
                    }
                }
            }
        } else {
            return u;
        }
    }

}
