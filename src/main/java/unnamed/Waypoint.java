/*
 * Holds a name and its own copy of a Coordinate, so later changes to the passed coordinate leave
 * it unchanged.
 */
package unnamed;

public final class Waypoint {
	public Coordinate position;
	public String name;
	
	public Waypoint(){
		this.position = new Coordinate();
		this.name = "";
	}
	
	public Waypoint(Coordinate position, String name){
		this.position = new Coordinate(position);
		this.name = name;
	}
}
