/*
 * Models one opened cell's rule that a fixed number of mines lies among its unknown neighbours,
 * for both simplifying rules and a backtracking search over trial assignments. sumTo is the count
 * of mines still to place among the listed squares. updateVariable recounts current and unassigned
 * from each square's testAssignment (negative unassigned, 0 clear, 1 or more mine), so it must run
 * before satisfied or getUnassignedConnected read those counts.
 */
import java.util.LinkedList;

//Constraint class
public class Constraint {
    private LinkedList<AgentSquare> cons;
    private AgentSquare nextUnAssigned = null;
    public int unassigned, current;
    public AgentSquare owner;
    public int sumTo;

    public Constraint(AgentSquare owner) 
    {
    	this.owner = owner;
        // Mines already marked around the owner are taken off, so a 3 with one known mine
        // neighbour gives sumTo 2, spread over the unknown neighbours collected below.
        sumTo = owner.num - owner.mineNeighs();
        current = sumTo;
        cons = new LinkedList<AgentSquare>();

        for(int i=0;i<8;i++)
            if(owner.neighs[i]!=null && owner.neighs[i].state == SquareState.Unknown)
                    cons.add(owner.neighs[i]);
    }

    /**
     * Too many mines fails at once, and while squares remain unassigned the rule still counts as
     * satisfiable. Once all squares are assigned, the mine count must match exactly.
     */
    public boolean satisfied() 
    {
        if (current > sumTo) return false;
        if (unassigned > 0) return true;
        return (current == sumTo);
    }

    public int cardinality() 
    {
        return cons.size();
    }

    public AgentSquare[] connectedSquares() 
    {
        AgentSquare ret[] = new AgentSquare[cons.size()];
        cons.toArray(ret);
        return ret;
    }

    public boolean removeConnected(AgentSquare s) 
    {
        return cons.remove(s);
    }
    
    public AgentSquare removeConnected() 
    {
    	if(cons.size()==0)
    		return null;
    	else
    		return cons.removeLast();
    }
    
    public void clearConnected() 
    {
    	cons.clear();
    	sumTo = 0;
    }

    /**
     * True when every square of c also appears in this constraint, so c is a subset of this one;
     * an empty c yields true.
     */
    public boolean isSubset(Constraint c) 
    {
        AgentSquare a1[] = connectedSquares();
        AgentSquare a2[] = c.connectedSquares();
        boolean ret = true;

        for(int i=0;i<a2.length && ret==true;i++)
        {
            boolean cFound = false;
            for(int j=0;j<a1.length&&cFound==false;j++)
            {
                if (a1[j].equals(a2[i]))
                    cFound = true;
            }
            ret = ret && cFound;
        }
        return ret;
    }
    
    /**
     * With o a subset of this constraint, removing o's squares and its mine count leaves the rule
     * for the remaining squares: 2 over {a,b,c} minus 1 over {a,b} becomes 1 over {c}.
     */
    public void subtractConstraint(Constraint o) 
    {
        AgentSquare a2[] = o.connectedSquares();

        //Subtract constraints
        for(int i=0;i<a2.length;i++)
        {
            removeConnected(a2[i]);
        }
        sumTo = sumTo - o.sumTo;
        current = sumTo;
    }

    public boolean isCoupled(Constraint c) 
    {
        AgentSquare a1[] = connectedSquares();
        AgentSquare a2[] = c.connectedSquares();

        //Look for a shared square
        for(int i=0;i<a2.length;i++)
        {
            for(int j=0;j<a1.length;j++)
            {
                if (a1[j].equals(a2[i]))
                {
                    return true;
                }
            }
        }
        return false;
        
    }

    
    public final void updateVariable() 
    {
        current = 0;
        unassigned = 0;
        nextUnAssigned = null;
        for(AgentSquare s : cons) 
        {
            // nextUnAssigned ends up as the last unassigned square in list order.
            if(s.testAssignment < 0) 
            {
                nextUnAssigned = s;
                unassigned++;
            }
            else if(s.testAssignment >= 1) 
            {
                current++;
            }
        }
    }

    public AgentSquare getUnassignedConnected() 
    {
        if (cons.size() == 0) return null;
        if(nextUnAssigned == null) return null;        
        // Forced moves: if all mines are placed, the remaining square must be clear, and if the
        // unassigned count equals the mines still needed, it must be a mine (sumTo 2, current 1,
        // one unassigned gives 1). The forced value is written into testAssignment before
        // returning.
        if(current == sumTo) 
        {
            nextUnAssigned.testAssignment = 0;
            return nextUnAssigned;
        } 
        else if((sumTo - current) == unassigned) 
        {
            nextUnAssigned.testAssignment = 1;
            return nextUnAssigned;
        }
        return null;
    }

    public void debugPrint(String indent) 
    {
        System.out.print(indent+"Constraint on "+owner.coord+" = {\n"+indent+"\t");
        for(AgentSquare s : cons) 
        {
            System.out.print(s.coord+" ");
        }
        System.out.println("\n"+indent+"}");
    }
    
    public String toString()
    {
        if(cardinality() <= 0)
        	return "[EMPTY CONSTRAINT]";
        StringBuffer toString = new StringBuffer(this.sumTo+"=");
        AgentSquare[]arr = connectedSquares();
        int length = arr.length;
        
        toString.append(arr[0].toString());
        for(int i = 1; i < length; i++)
            toString.append("+"+arr[i].toString());
        return toString.toString();
    }
}
