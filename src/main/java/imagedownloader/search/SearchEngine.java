package imagedownloader.search;

import imagedownloader.model.ImageResult;
import imagedownloader.model.ImageType;

import java.util.List;

/**
 * Contrat commun à tous les moteurs de recherche d'images.
 */
public interface SearchEngine {

    /** Nom lisible du moteur (origine des résultats). */
    String getName();

    /** Indique si une clé d'API est requise pour ce moteur. */
    boolean requiresApiKey();

    /**
     * Lance une recherche et renvoie la liste des images trouvées.
     *
     * @param query     mots-clés de recherche
     * @param count     nombre de résultats souhaité (peut être limité par le moteur)
     * @param apiKey    clé d'API
     * @param imageType type d'image recherché
     * @return liste de résultats
     * @throws Exception en cas d'erreur réseau, de clé absente ou invalide, etc.
     */
    List<ImageResult> search(String query, int count, String apiKey, ImageType imageType)
            throws Exception;
}
