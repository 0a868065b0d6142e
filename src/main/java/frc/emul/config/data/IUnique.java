package frc.emul.config.data;

/**
 * Interface for objects that have an ID among a set of objects,
 * and which must stored in arrays.
 */
public interface IUnique {
	/**
	 * Accessor of the object's unique ID  
	 * @return the ID of the object
	 */
	public String getID();
}
