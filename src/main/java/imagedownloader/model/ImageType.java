package imagedownloader.model;

/**
 * Types d'images proposés à l'utilisateur.
 * querySuffix() est ajouté à la requête envoyée aux moteurs.
 */
public enum ImageType {

    ALL          ("Tous les types"),
    PHOTO        ("Photos"),
    ILLUSTRATION ("Illustrations"),
    ICON         ("Icônes"),
    VECTOR       ("Images vectorielles"),
    GIF          ("GIF animés");

    private final String label;

    ImageType(String label) { this.label = label; }

    /**
     * The French label is what the user sees, not the constant name.
     */
    @Override
    public String toString() { return label; }

    /** Mots-clés ajoutés pour orienter la recherche selon le type. */
    public String querySuffix() {
        // Each suffix starts with a space so it can be appended directly, e.g. "cat" + ICON gives
        // "cat icon png". ALL adds nothing.
        switch (this) {
            case PHOTO:        return " photo";
            case ILLUSTRATION: return " illustration";
            case ICON:         return " icon png";
            case VECTOR:       return " vector svg";
            case GIF:          return " animated gif";
            default:           return "";
        }
    }
}
