package imagedownloader.ui;

import imagedownloader.config.AppConfig;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;

/**
 * Fenêtre modale des paramètres : clés d'API, dossier, threads et proxys.
 * OK enregistre dans config.ini ; Annuler ne change rien.
 */
public class SettingsDialog extends JDialog {

    private final AppConfig config;
    private final JTextField unsplashField = new JTextField(30);
    private final JTextField pixabayField = new JTextField(30);
    private final JTextField pexelsField = new JTextField(30);
    private final JTextField folderField = new JTextField(30);
    private final JSpinner threadsSpinner;
    private final JCheckBox proxyCheck = new JCheckBox("Utiliser la rotation de proxys");
    private final JTextField proxyField = new JTextField(30);
    private boolean saved;

    public SettingsDialog(JFrame owner, AppConfig config) {
        super(owner, "Paramètres", true);
        this.config = config;

        unsplashField.setText(config.getApiKey("Unsplash"));
        pixabayField.setText(config.getApiKey("Pixabay"));
        pexelsField.setText(config.getApiKey("Pexels"));
        folderField.setText(config.getDownloadFolder());
        threadsSpinner = new JSpinner(new SpinnerNumberModel(config.getThreadCount(), 1, 16, 1));
        proxyCheck.setSelected(config.isProxyEnabled());
        proxyField.setText(config.getProxyList());

        JPanel form = new JPanel(new GridBagLayout());
        form.setBorder(new EmptyBorder(10, 10, 10, 10));
        addRow(form, 0, "Clé Unsplash (Access Key) :", unsplashField);
        addRow(form, 1, "Clé Pixabay :", pixabayField);
        addRow(form, 2, "Clé Pexels :", pexelsField);
        addRow(form, 3, "Dossier de destination :", folderField);
        addRow(form, 4, "Téléchargements simultanés :", threadsSpinner);
        addRow(form, 5, "", proxyCheck);
        addRow(form, 6, "Proxys (hôte:port ou user:pass@hôte:port, séparés par ;) :", proxyField);

        JButton okButton = new JButton("OK");
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) { save(); }
        });
        JButton cancelButton = new JButton("Annuler");
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) { dispose(); }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(okButton);
        buttons.add(cancelButton);

        setLayout(new BorderLayout());
        add(form, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(okButton);
        pack();
        setLocationRelativeTo(owner);
    }

    public boolean isSaved() {
        return saved;
    }

    private void addRow(JPanel form, int row, String label, JComponent field) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = row;
        c.insets = new Insets(4, 4, 4, 4);
        c.anchor = GridBagConstraints.WEST;
        form.add(new JLabel(label), c);
        c.gridx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        form.add(field, c);
    }

    private void save() {
        config.setApiKey("Unsplash", unsplashField.getText().trim());
        config.setApiKey("Pixabay", pixabayField.getText().trim());
        config.setApiKey("Pexels", pexelsField.getText().trim());
        config.setDownloadFolder(folderField.getText().trim());
        config.setThreadCount((Integer) threadsSpinner.getValue());
        config.setProxyEnabled(proxyCheck.isSelected());
        config.setProxyList(proxyField.getText().trim());
        config.save();
        saved = true;
        dispose();
    }
}
