package com.zenvetra.datausagemonitor;

/**
 * The sent and received sizes it was given. Neither field is public.
 */
public class AppDataUsageModel
{
	long sentBytes;
	long receivedBytes;
	public AppDataUsageModel(long sentSize, long receivedSize)
	{
		sentBytes	= sentSize;
		receivedBytes	= receivedSize;
	}
}
