/*
 * Interface pour les composants gérant un déplacement interne, par exemple sur 
 * un nombre de sous-items ou des ensembles bornés ou non de valeurs pour un 
 * item unique.
 */

public interface Navigable extends Component {
	/**
	 * Tells which navigation arrows apply, as ChoiceItem's 12 and 3.
	 */
	int getArrowFlags();
	boolean handleKey(KeyInput key);
}
