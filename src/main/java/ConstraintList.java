import java.util.LinkedList;

//A variable (square) with the constraints it takes part in
public class ConstraintList implements Comparable<ConstraintList>
{
	public AgentSquare variable;
	private LinkedList<Constraint> constraints = new LinkedList<Constraint>();

	public ConstraintList(Constraint c, AgentSquare v)
	{
		variable = v;
		addConstraint(c);
	}

	public void addConstraint(Constraint c)
	{
		constraints.add(c);
	}

	public void updateConstraints()
	{
		for(Constraint c : constraints)
			c.updateVariable();
	}

	public boolean checkConstraints()
	{
		for(Constraint c : constraints)
			if(!c.satisfied())
				return false;
		return true;
	}

	//The variable in the most constraints comes first
	public int compareTo(ConstraintList o)
	{
		// Subtraction cannot overflow, as both sizes are non-negative; lists with more constraints
		// sort first.
		return o.constraints.size() - constraints.size();
	}
}
