/*
 * One board cell as the agent sees it: its coordinates, opened number, state and up to eight
 * neighbour links indexed by the direction constants. Marking a cell as a mine feeds that into
 * each neighbour's Constraint: the cell is removed and the neighbour's remaining mine count drops.
 * A cell can also build its own Constraint over its still-unknown neighbours.
 */
import java.util.Date;
import java.util.Random;

public class AgentSquare 
{
	//Neighbor directions
	public static int RIGHT = 0;
	public static int UPRIGHT = 1;
	public static int UP = 2;
	public static int UPLEFT = 3;
	public static int LEFT = 4;
	public static int DOWNLEFT = 5;
	public static int DOWN = 6;
	public static int DOWNRIGHT = 7;
	
	//Current Info
	public SquareState state = SquareState.Unknown;
	public int x;
	public int y;
	public String coord;
	public int num = 0;

	//Neighbor Info
	public AgentSquare neighs[] = null;
	
	//Constraint
	public Constraint constr = null;
	
	//Random movement
	private Random rnd;
	
	//Test assignment used while enumerating solutions
	public int testAssignment;

	
	public AgentSquare(int tmp_x, int tmp_y) 
	{
		x = tmp_x;
		y = tmp_y;
		coord = "("+x+","+y+")";
		neighs = new AgentSquare[8];
		for(int i=0;i<neighs.length;i++)
			neighs[i]=null;
		
		//Use time as seed for random
		rnd = new Random(new Date().getTime());
	}
	
	/**
	 * Draws random directions, with repeats, until each of the eight has come up at least once. It
	 * returns the first drawn neighbour that exists and is still Unknown, or null when none of the
	 * eight qualifies.
	 */
	public AgentSquare getUnopenedNeigh() 
	{
		boolean done = false;
		boolean ntd[] = new boolean[8];
		for(int i=0;i<ntd.length;i++)
			ntd[i]=false;
		
		int i;
		do 
		{
				i = rnd.nextInt(8);
				ntd[i]=true;
				if( neighs[i]!=null && neighs[i].state == SquareState.Unknown)
					return neighs[i];
				
				boolean end = true;
				for(int j=0;j<8&&end==true;j++)
					end&=ntd[j];
				if(end==true)
					done=true;
			
		} while(done==false);

		return null;
	}
	
	public int unknownNeighs()
	{
		int n=0;
		for(int i=0;i<8;i++)
		{
			if(neighs[i]!=null && neighs[i].state == SquareState.Unknown)
				n++;
		}
		return n;
	}
	
	public int mineNeighs()
	{
		int n=0;
		for(int i=0;i<8;i++)
		{
			if(neighs[i]!=null && neighs[i].state == SquareState.Mine)
				n++;
		}
		return n;
	}
	
	public void setToMine()
	{
		state = SquareState.Mine;
		removeFromNeighConstraints(true);
	}
	
	public void removeFromNeighConstraints(boolean subtract)
	{
		for(int i=0;i<8;i++)
		{
			// The removal runs before subtract is tested, so the cell leaves the neighbour's
			// constraint even when subtract is false. sumTo drops only when the cell was actually
			// listed there.
			if(neighs[i]!=null && neighs[i].constr!=null && neighs[i].constr.cardinality()>0 &&  neighs[i].constr.removeConnected(this) && subtract)
				neighs[i].constr.sumTo--;
		}
	}
	
	public Constraint createConstraint() 
	{
		constr = new Constraint(this);
		return constr;
	}

	public String toString() 
	{
		return coord;
	}

}
