/*
 * A fixed-size array of Vec3 items, all created in the constructor, together with a kind, a colour
 * and a handler object; release drops every item and then the array.
 */
package unnamed;

public class Mesh
{
	/** 项列表 */
	public Vec3[] items;
	/** 处理对象 */
	public GameObject handler;
	public int kind;
	public int colour;

	public Mesh(int size, int kind, int colour)
	{
		items = new Vec3[size];
		for (int i = 0; i < items.length; i++)
		{
			items[i] = new Vec3();
		}
		this.kind = kind;
		this.colour = colour;
	}

	/**
	 * 项数
	 * @return int
	 */
	public int size()
	{
		return items.length;
	}

	/**
	 * 释放数据
	 */
	public void release()
	{
		if (items == null)
		{
			return;
		}
		for (int i = 0; i < items.length; i++)
		{
			items[i] = null;
		}
		items = null;
	}
}
