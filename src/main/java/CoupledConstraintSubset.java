/*
 * Counts every consistent mine/clear assignment of the squares touched by a group of constraints
 * and draws decisions from those counts. construct gathers the distinct squares into nodes and
 * vars, which are sorted together so index i names the same square in both. It also sizes tables
 * indexed by total mine count and by total clear count. enumerateSolutions fills the tables with a
 * depth-first search, and markMines, getNonMine, findBestGuess and expectedMines read them, so
 * they need an enumeration first.
 */
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

//Class that works on a subset (part) of the constraint system
public class CoupledConstraintSubset 
{
	public Constraint constraints[];
	public AgentSquare vars[];
	public ConstraintList nodes[];
	public int ncons, nvars;
	/**
	 * solutions[m] counts solutions with m mines, and mines[m][i] counts how many of those make
	 * square i a mine; nsolutions and nmines keep the same tallies keyed by the number of clear
	 * squares.
	 */
	private int solutions[], nsolutions[], mines[][], nmines[][];
	private int min, max;
	private AgentSquare bestProbe;
    
	private void construct(Constraint c[], int n)
	{
	    //Assign values to the respective fields of the class
	    constraints = c;
	    ncons = n;
	    vars = null;
	    nodes = new ConstraintList[n*2];
	    nvars = 0;
	    min = max = 0;
	    bestProbe = null;
	    
	    //Create ConstraintList list and count variables for this subset
	    for(int i=0;i<n;i++)
	    {
	    	AgentSquare vs[] = c[i].connectedSquares();
	    	for(int j=0;j<vs.length;j++)
	    	{
	    		boolean found = false;
	    		for(int k=0;k<nvars;k++)
	    			if(nodes[k].variable.equals(vs[j]))
	    			{
	    				found=true;
	    				nodes[k].addConstraint(c[i]);
	    				break;
	    			}
	    		
	    		if(found==false)
	    		{
	    			if(nvars>=nodes.length)
	    			{
	    				ConstraintList na[] = new ConstraintList[nvars*2];
	    				System.arraycopy(nodes,0,na,0,nvars);
	    				nodes = na;
	    			}
	    				
	    			
	    			nodes[nvars++] = new ConstraintList(c[i], vs[j]);
	    		}
	    	}
	    	// Before enumeration, min holds the sum of all sumTo values, which bounds the mines
	    	// any solution meeting every constraint can hold and sizes the mine-count tables. The
	    	// search later lowers it when a smaller count is found.
	    	min = min + c[i].sumTo;
	    }
	    
	    //Sort list
	    Arrays.sort(nodes, 0, nvars);
	    
	    //Create variables array
	    vars = new AgentSquare[nvars];
	    for(int i=0;i<vars.length;i++)
	    		vars[i]=nodes[i].variable;
	    
	    //Create arrays
	    solutions = new int[min+1];
	    nsolutions = new int[nvars+1];
	    mines = new int[min+1][];
	    nmines = new int[nvars+1][];
	    
	    for(int i=0;i<=min;i++)
	    	mines[i]=new int[nvars];
	    	
	    for(int i=0;i<=nvars;i++)
	    	nmines[i]=new int[nvars];
	    
	}

	public CoupledConstraintSubset(Constraint allCons[],int off, int n)
	{
		// With a zero offset the caller's array is used directly; otherwise the n constraints
		// starting at off are copied out.
		if(off==0)
			construct(allCons,n);			
		else
		{
			Constraint nallCons[] = new Constraint[n];
			System.arraycopy(allCons,off,nallCons,0,n);
			construct(nallCons,n);
		}
				
	}
	
	public String toString()
	{
		if(nvars==0)
			return null;
		
		StringBuffer out = new StringBuffer();
		
		out.append("constraints: "+ncons);
		out.append("  vars: "+nvars);
		
		if(max>0)
		{
			int s=0;
			for(int i=min;i<=max;i++)
				s+=solutions[i];
			out.append("  solutions: "+s);
			out.append("  min: "+min);
			out.append("  max: "+max);
		}
		
		out.append("\nmines");
		for(int i=0;i<nvars;i++)
		{
			out.append("\n");
			for(int j=0;j<mines.length;j++)
			{
				out.append(mines[j][i]+" ");
			}
			
		}
		
		out.append("\nnon-mines");
		for(int i=0;i<nvars;i++)
		{
			out.append("\n");
			for(int j=0;j<nmines.length;j++)
			{
				out.append(nmines[j][i]+" ");
			}
			
		}
		
		out.append("\n\nsolutions:\n");
		for(int i=0;i<solutions.length;i++)
			out.append(solutions[i]+" ");
		out.append("\n\nnon-mine-solutions:\n");
		for(int i=0;i<nsolutions.length;i++)
			out.append(nsolutions[i]+" ");
		
		return out.toString();
	}
	
	public int getVariableCount()
	{
		return nvars;
	}
	
	public int getConstraintCount()
	{
		return ncons;
	}
	
	public int getMin()
	{
		return min;
	}
	
	public int getMax()
	{
		return max;
	}
	
	public float expectedMines()
	{
		float e=0;
		float se=0;
		
		for(int i=min;i<=max;i++)
		{
			e+=(i*solutions[i]);
			se+=solutions[i];
		}
		// Mean mine count weighted by solution counts: 3 solutions with 1 mine and 1 with 2 give
		// 5/4 = 1.25. With no solution counted, this is 0/0, which is NaN in float arithmetic.
		return e/se;
	}
	
	/**
	 * Picks the square that is a mine in the fewest solutions, strictly fewer than the total, and
	 * returns that fraction. For example, 10 solutions with mine counts 4, 2, 7 select the second
	 * square and return 0.2. If no square beats the total, bestProbe keeps its earlier value.
	 */
	public float findBestGuess()
	{
		int all = 0;
		//Find solutions
		for(int i=min;i<=max;i++)
			all+=solutions[i];
		
        int best = all;
        
        //Find best guess
        for(int i=0;i<nvars;i++)
        {
            int sum = 0;
            for(int j=min;j<=max;j++)
            {
                sum += mines[j][i];
            }
            
            if(sum < best)
            {
                best = sum;
                bestProbe = vars[i];
            }
        }
        return (float)best/all;
	}
	
	public AgentSquare getBestGuess()
	{
		if(bestProbe==null)
			findBestGuess();
		return bestProbe;
	}
	
    public int markMines()
    {
    	int count=0;
    	int all=0;
    	float sum=0;
    	ArrayList<AgentSquare> toadd = new ArrayList<AgentSquare>();
    	
        //Find solutions
        for(int i=min;i<=max;i++)
            all+=solutions[i];
        
        //Find all square we can mark
        for(int i=0;i<nvars;i++)
        {
            sum=0;
            
            for(int j=min;j<=max;j++)
            {
                sum += mines[j][i];
            }
            
            //If there are no solutions where this square is not a mine
            //we have a winner
            if(sum==all)
            {
            	// setToMine also takes the square out of its neighbours' constraints and lowers
            	// their sumTo, so those constraints are changed for later use.
            	vars[i].setToMine();
            	count++;
            	toadd.add(vars[i]);
            }
        }
        
        if(count>0)
        {
        	System.out.println("Marked following squares as mines with CSP Solving");
        	System.out.println(toadd);
        }
            
        return count;
    }

	LinkedList<AgentSquare> returnedNonMines = new LinkedList<AgentSquare>();
	
	/**
	 * Totals the clear-count tallies over rows 0 to nvars-1, then returns the first still-Unknown,
	 * not yet returned square whose clear count over the same rows equals that total, or null.
	 * Returned squares are remembered so repeated calls move on.
	 */
	public AgentSquare getNonMine()
	{
		int all=0;
		
		//Find solutions
		for(int i=0;i<nvars;i++)
			all+=nsolutions[i];
		
		//Find a square that is not a mine in any solution
		for(int j=0;j<nvars;j++)
		{
			float sum=0;
			for(int k=0;k<nvars;k++)
			{
				sum += nmines[k][j];			
			}
            
			//If all solutions are not a mine
			//we have a winner
			if(sum==all && returnedNonMines.contains(vars[j])==false && vars[j].state == SquareState.Unknown)
			{
				returnedNonMines.add(vars[j]);
				return vars[j];
			}	
		}
		return null;
	}
	
	public void enumerateSolutions()
	{
		//reset 
	    for(int i=0;i<solutions.length;i++)
	    {
	    	solutions[i]=0;
	        for(int j=0;j<nvars;j++)
	            mines[i][j]=0;
	    }
	    
	    for(int i=0;i<nsolutions.length;i++)
	    {
	    	nsolutions[i]=0;
	        for(int j=0;j<nvars;j++)
	            nmines[i][j]=0;
	    }
	    // testAssignment -1 marks a square unassigned, 0 clear and 1 mine; each chosen square
	    // moves through -1, 0, 1 and back to -1.
	    for(int i=0;i<nvars;i++)
	    	vars[i].testAssignment = -1;
	    
	    //depth first search
	    int choice[] = new int[nvars];
	    // choice[d] is the vars index decided at depth d, or -1 while undecided; cursor is the
	    // highest index reached by plain in-order selection.
	    for(int i=0;i<nvars;i++)
	    	choice[i] = -1;

	    int cursor = -1;
	    int depth = 0;
        // Recounts each constraint from the all-unassigned start so the first forced-move query
        // sees correct counts.
        for(int i=0;i<ncons;i++)
        	constraints[i].updateVariable();
        	
	    // Runs until backtracking steps above the first depth; depth reaches nvars only after
	    // every square's value has passed checkConstraints.
	    do 
	    {
	        if(depth==nvars)
	        {
	        	//A final assignment has been found
	        	int nm=0, nnm=0;
                // (a+1)%2 maps 0 to 1 and 1 to 0, so assignments 1,0,0 give 1 mine and 2 clear
                // squares.
                for(int i=0;i<nvars;i++)
                {
                	//Number of mines
                    nm=nm+vars[i].testAssignment;
                    //Number of non-mines
                    nnm=nnm+(vars[i].testAssignment+1)%2;
                }
                
                //increment count of solutions found for that number of mines
                solutions[nm]++;
                nsolutions[nnm]++;
                
                //update min max mines
                if(nm<min) min=nm;
                if(nm>max) max=nm;
                
                //update variable stats
                for(int i=0;i<nvars;i++)
                {
                    mines[nm][i]=mines[nm][i]+vars[i].testAssignment;
                    nmines[nnm][i]=nmines[nnm][i]+((vars[i].testAssignment+1)%2);
                }
            // backtrack to look for further solutions
	            depth--;
	        } 
	        else 
	        {
	            if(choice[depth] < 0)
	            {
	            	AgentSquare optimal = null;
	                // Asks the constraints in order for a forced square, and the first non-null
	                // answer wins. Without one, cursor advances to the next square still
	                // unassigned, skipping squares already set by forced moves.
	                for(int i=0;optimal==null && i<ncons;i++)
						optimal = constraints[i].getUnassignedConnected();
					
	                //Try to satisfy a constraint
					if(optimal != null)
					{
						// Finds the forced square's index by scanning vars from the end.
						choice[depth] = nvars;
						while(!vars[--choice[depth]].equals(optimal));
						// Lowered by one because the step below raises it again, so a forced clear
						// square is first tried as 0 and a forced mine as 1.
						optimal.testAssignment--;													
					}
					else //If could not satisfy a constraint, increment
					{
	                    while(vars[++cursor].testAssignment >= 0);
                        choice[depth] = cursor;
	                }
				}
	            
	            //If the square has been assigned to mine
	            if (vars[choice[depth]].testAssignment > 0)
		        {	//Undo
                    // Both values have been tried here. The square is reset, cursor moves back if
                    // needed so in-order selection can reach it again, and the search returns to
                    // the previous depth.
                    if (choice[depth] <= cursor) cursor = choice[depth] - 1;
                    vars[choice[depth]].testAssignment = -1;
                    nodes[choice[depth]].updateConstraints();
                    choice[depth] = -1;
                    depth--;
		        } 
	            else 
	            {	//Assign or try the other value
	                // Moves from unassigned to clear or from clear to mine. When the checks fail,
	                // depth stays put and the next pass tries the following value or undoes.
	                vars[choice[depth]].testAssignment++;
	                nodes[choice[depth]].updateConstraints();
	                if (nodes[choice[depth]].checkConstraints())
	                    depth++;
	            }
	        }
	    } while(depth >= 0);
	}

}
