package com.velsatra;

/**
 * Ordinals index theatres.feedEntries, so the order of these constants must match that array.
 */
enum FeedType
{
   FeedType_Top10,
   FeedType_COMINGWEEK,
   FedType_COMINGSOON,
   FeedType_Total
}
