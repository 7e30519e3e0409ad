package app.photo.editor.shop

/**
 * The plans the shop sells: three subscriptions and a one-time permanent purchase.
 */
enum class SubscriptionPeriod { Week, Month, Year, Permanent }
