/* Field ids of the IP feed, read by com.ixredor.fielddef.FieldDefinitions: #define TF_FIELD_<name> <id> */
#define TF_FIELD_BID 1
#define TF_FIELD_ASK 2
#define TF_FIELD_LAST 3
#define TF_FIELD_VOLUME 4
#define TF_FIELD_NAME 5
#define TF_FIELD_HEADLINE 6
