package netapp.servlets.util.help;

import netapp.util.Sorter;

/**
Compares resources for sort purposes
*/
class	ResourceCompare implements Sorter.Comparer
{
	public int	compare(Object obj1, Object obj2)
	{
		Resource res1 = (Resource)obj1;

		Resource res2 = (Resource)obj2;

		// Reversed to sort descending
		return res2.getScore() - res1.getScore();
	}
}
