/*
 * Holds a value that reverts to its default once taken. Example: with default 0, setValue(5) then
 * take() returns 5, a second take() returns 0, and isTaken stays true until the next setValue.
 */
package de.teldatix.android.eyeguidecf.holder;

public final class ResetHolder<T>
{
	private final T defaultValue;
	private T value;
	private boolean taken;
	
	
	public ResetHolder(T defaultValue)
	{
		this.defaultValue = defaultValue;
		this.value = defaultValue;
		this.taken = false;
	}
	
	
	public void setValue(T value)
	{
		this.value = value;
		this.taken = false;
	}
	
	
	public boolean isTaken()
	{
		return taken;
	}
	
	
	public T take()
	{
		T value = this.value;
		taken = true;
		this.value = defaultValue;
		
		return value;
	}
}
