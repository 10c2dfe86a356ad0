package com.zenvetra.datausagemonitor;

/**
 * sm takes the sent size and rm the received size. Neither field is public.
 */
public class AppDataUsageModel
{
	long sm;
	long rm;
	public AppDataUsageModel(long sentSize, long receivedSize)
	{
		sm	= sentSize;
		rm	= receivedSize;
	}
}
